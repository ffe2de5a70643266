package org.renvivel.cpl;

import java.io.File;

/**
 * A recipe: a data reduction step which turns input frames into product frames
 * under the control of parameters.
 */
public interface Recipe {

    /**
     * Returns the name of this recipe.
     *
     * @return  name
     */
    String getName();

    /**
     * Returns a short description of this recipe.
     *
     * @return  synopsis
     */
    String getSynopsis();

    /**
     * Returns a full description of this recipe.
     *
     * @return  description
     */
    String getDescription();

    /**
     * Returns the author of this recipe.
     *
     * @return  author
     */
    String getAuthor();

    /**
     * Returns the e-mail address of the author.
     *
     * @return  e-mail address
     */
    String getEmail();

    /**
     * Returns the copyright notice of this recipe.
     *
     * @return  copyright
     */
    String getCopyright();

    /**
     * Returns the version of this recipe.
     *
     * @return  version
     */
    long getVersion();

    /**
     * Returns a new array of new parameters, each at its default value.
     *
     * @return  default parameters
     */
    Parameter[] getDefaultParameters();

    /**
     * Executes this recipe.
     *
     * @param   params  recipe parameters
     * @param   inFrames  input frames
     * @param   outDir  directory in which products are written;
     *          null for the working directory
     * @return  product frames
     * @throws  CPLException  if the recipe cannot run or fails
     */
    FrameList execute( Parameter[] params, FrameList inFrames, File outDir )
            throws CPLException;
}
