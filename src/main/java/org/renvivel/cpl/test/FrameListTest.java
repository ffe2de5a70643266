/*
 * Checks FrameList equality, its four selectBy filters and the mark bookkeeping of
 * MarkedFrameList, using three frames built from file names alone.
 */
package org.renvivel.cpl.test;

import java.io.File;
import java.util.Iterator;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameLevel;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.FrameType;
import org.renvivel.cpl.MarkedFrameList;

/** 
 * Tests the FrameList class.
 */
public class FrameListTest extends TestCase {

    private Frame f1;
    private Frame f2;
    private Frame f3;
    private FrameList flist;

    public FrameListTest( String name ) {
        super( name );
    }

    /**
     * Runs before each test, so frames changed by one test never reach another.
     */
    public void setUp() {
        f1 = new Frame( new File( "f1.fits" ) );
        f2 = new Frame( new File( "f2.fits" ) );
        f3 = new Frame( new File( "f3.fits" ) );
        flist = new FrameList( new Frame[] { f1, f2, f3 } );
    }

    /**
     * The second list ends as f1, f2 and a separate frame for f3's file, so it equals the first;
     * changing f2 alters the one object both lists hold, while changing f3's group alters only the
     * first list's f3 and breaks equality.
     */
    public void testEquality() {
        FrameList flb = new FrameList();
        assertTrue( ! flist.equals( flb ) );
        flb.add( f2 );
        flb.add( 0, f1 );
        flb.add( new Frame( f3.getFile() ) );
        assertEquals( flist, flb );
        f2.setLevel( FrameLevel.FINAL );
        assertEquals( flist, flb );
        f3.setGroup( FrameGroup.PRODUCT );
        assertTrue( ! flist.equals( flb ) );
    }

    /**
     * No frame starts with group RAW, level FINAL, type IMAGE or tag GutenTag, so each filter
     * returns nothing and an empty tag matches nothing; a null argument returns the whole list.
     */
    public void testSelections() {
        assertEquals( 0, flist.selectByGroup( FrameGroup.RAW ).size() );
        assertEquals( 0, flist.selectByLevel( FrameLevel.FINAL ).size() );
        assertEquals( 0, flist.selectByType( FrameType.IMAGE ).size() );
        assertEquals( 0, flist.selectByTag( "GutenTag" ).size() );
        assertEquals( 0, flist.selectByTag( "" ).size() );

        assertEquals( flist, flist.selectByGroup( null ) );
        assertEquals( flist, flist.selectByLevel( null ) );
        assertEquals( flist, flist.selectByType( null ) );
        assertEquals( flist, flist.selectByTag( null ) );

        // The subset grows from none to all three frames; attributes set in earlier calls stay on
        // the frames, so each call's matches equal the current subset, in list order.
        FrameList some = new FrameList();
        exerciseSelections( flist, some );
        some.add( f1 );
        exerciseSelections( flist, some );
        some.add( f2 );
        exerciseSelections( flist, some );
        some.add( f3 );
        exerciseSelections( flist, some );
    }

    /**
     * Marks follow their frames when frames are removed or inserted, and a
     * new frame is marked.
     */
    public void testMarks() {
        // All three frames start marked; unmarking index 1 clears f2, removing f1 leaves only f3
        // marked, and inserting f1 at 0 marks it while f2, back at index 1, stays unmarked.
        MarkedFrameList mlist = new MarkedFrameList();
        mlist.addAll( flist );
        mlist.setMarked( 1, false );
        mlist.remove( f1 );
        assertEquals( new FrameList( new Frame[] { f3 } ),
                      mlist.getMarkedFrames() );
        mlist.add( 0, f1 );
        assertEquals( new FrameList( new Frame[] { f1, f3 } ),
                      mlist.getMarkedFrames() );
        assertTrue( ! mlist.isMarked( 1 ) );
    }

    private void exerciseSelections( FrameList all, FrameList some ) {
        for ( Iterator it = some.iterator(); it.hasNext(); ) {
            Frame frm = (Frame) it.next();
            frm.setGroup( FrameGroup.RAW );
            frm.setLevel( FrameLevel.FINAL );
            frm.setType( FrameType.IMAGE );
            frm.setTag( "GutenTag" );
        }

        assertEquals( some, all.selectByGroup( FrameGroup.RAW ) );
        assertEquals( some, all.selectByLevel( FrameLevel.FINAL ) );
        assertEquals( some, all.selectByType( FrameType.IMAGE ) );
        assertEquals( some, all.selectByTag( "GutenTag" ) );
    }

    public static TestSuite suite() {
        return new TestSuite( FrameListTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
