/*
 * Test recipe library: one recipe, gimasterbias, which combines the input
 * frames tagged BIAS into a master bias and optionally a bad pixel map.
 */

#include <string.h>

#include <cpl.h>

#define CONTEXT "giraffe.masterbias"

static int create( cpl_plugin *plugin ) {
    cpl_recipe *recipe = (cpl_recipe *) plugin;
    cpl_parameter *p[ 8 ];
    int i;
    p[ 0 ] = cpl_parameter_new_enum( CONTEXT ".method", CPL_TYPE_STRING,
                                     "Method of combining the bias frames",
                                     CONTEXT, "median", 3,
                                     "median", "mean", "minmax" );
    p[ 1 ] = cpl_parameter_new_value( CONTEXT ".minframes", CPL_TYPE_INT,
                                      "Least number of bias frames",
                                      CONTEXT, 1 );
    p[ 2 ] = cpl_parameter_new_value( CONTEXT ".nlow", CPL_TYPE_INT,
                                      "Lowest values rejected by minmax",
                                      CONTEXT, 0 );
    p[ 3 ] = cpl_parameter_new_value( CONTEXT ".nhigh", CPL_TYPE_INT,
                                      "Highest values rejected by minmax",
                                      CONTEXT, 0 );
    p[ 4 ] = cpl_parameter_new_value( CONTEXT ".kappa", CPL_TYPE_DOUBLE,
                                      "Deviation of a bad pixel from the "
                                      "median, in standard deviations",
                                      CONTEXT, 5.0 );
    p[ 5 ] = cpl_parameter_new_value( CONTEXT ".tag", CPL_TYPE_STRING,
                                      "Tag of the master bias",
                                      CONTEXT, "MASTER_BIAS" );
    p[ 6 ] = cpl_parameter_new_value( CONTEXT ".bpmtag", CPL_TYPE_STRING,
                                      "Tag of the bad pixel map",
                                      CONTEXT, "BAD_PIXEL_MAP" );
    p[ 7 ] = cpl_parameter_new_value( CONTEXT ".crebadpixmap", CPL_TYPE_BOOL,
                                      "Also create a bad pixel map",
                                      CONTEXT, FALSE );
    recipe->parameters = cpl_parameterlist_new();
    for ( i = 0; i < 8; i++ ) {
        cpl_parameter_set_tag( p[ i ],
                               cpl_parameter_get_name( p[ i ] )
                               + sizeof CONTEXT );
        cpl_parameterlist_append( recipe->parameters, p[ i ] );
    }
    return 0;
}

static const cpl_parameter *param( cpl_recipe *recipe, const char *name ) {
    char full[ 64 ] = CONTEXT ".";
    return cpl_parameterlist_find_const( recipe->parameters,
                                         strcat( full, name ) );
}

/* Adds a product frame to the frameset. */
static void addProduct( cpl_frameset *frames, const char *file,
                        const char *tag ) {
    cpl_frame *frame = cpl_frame_new();
    cpl_frame_set_filename( frame, file );
    cpl_frame_set_tag( frame, tag );
    cpl_frame_set_group( frame, CPL_FRAME_GROUP_PRODUCT );
    cpl_frame_set_level( frame, CPL_FRAME_LEVEL_FINAL );
    cpl_frame_set_type( frame, CPL_FRAME_TYPE_IMAGE );
    cpl_frameset_insert( frames, frame );
}

static int execute( cpl_plugin *plugin ) {
    cpl_recipe *recipe = (cpl_recipe *) plugin;
    const char *method = cpl_parameter_get_string( param( recipe, "method" ) );
    double kappa = cpl_parameter_get_double( param( recipe, "kappa" ) );
    cpl_imagelist *biases = cpl_imagelist_new();
    cpl_image *master;
    cpl_mask *bad;
    double median, sigma;
    int i, n;

    for ( i = 0; i < cpl_frameset_get_size( recipe->frames ); i++ ) {
        const cpl_frame *frame = cpl_frameset_get_position( recipe->frames, i );
        if ( ! strcmp( cpl_frame_get_tag( frame ), "BIAS" ) ) {
            cpl_imagelist_set( biases,
                               cpl_image_load( cpl_frame_get_filename( frame ),
                                               CPL_TYPE_FLOAT, 0, 0 ),
                               cpl_imagelist_get_size( biases ) );
        }
    }
    n = cpl_imagelist_get_size( biases );
    if ( n == 0 || n < cpl_parameter_get_int( param( recipe, "minframes" ) ) ) {
        cpl_imagelist_delete( biases );
        return (int) cpl_error_set_message( cpl_func, CPL_ERROR_DATA_NOT_FOUND,
                                            "%d BIAS frames are too few", n );
    }
    master = ! strcmp( method, "mean" ) ? cpl_imagelist_collapse_create( biases )
           : ! strcmp( method, "median" )
           ? cpl_imagelist_collapse_median_create( biases )
           : cpl_imagelist_collapse_minmax_create( biases,
                 cpl_parameter_get_int( param( recipe, "nlow" ) ),
                 cpl_parameter_get_int( param( recipe, "nhigh" ) ) );
    cpl_imagelist_delete( biases );
    if ( master == NULL ) {
        return (int) cpl_error_get_code();
    }
    median = cpl_image_get_median_dev( master, &sigma );
    bad = cpl_mask_threshold_image_create( master, median - kappa * sigma,
                                           median + kappa * sigma );
    cpl_mask_not( bad );
    cpl_image_save( master, "master_bias.fits", CPL_TYPE_FLOAT, NULL,
                    CPL_IO_CREATE );
    addProduct( recipe->frames, "master_bias.fits",
                cpl_parameter_get_string( param( recipe, "tag" ) ) );
    if ( cpl_parameter_get_bool( param( recipe, "crebadpixmap" ) ) ) {
        cpl_mask_save( bad, "bad_pixel_map.fits", NULL, CPL_IO_CREATE );
        addProduct( recipe->frames, "bad_pixel_map.fits",
                    cpl_parameter_get_string( param( recipe, "bpmtag" ) ) );
    }
    cpl_msg_info( cpl_func, "Combined %d BIAS frames by %s", n, method );
    cpl_msg_error( cpl_func, "%d bad pixels deviate by more than %g sigma",
                   (int) cpl_mask_count( bad ), kappa );
    cpl_mask_delete( bad );
    cpl_image_delete( master );
    return (int) cpl_error_get_code();
}

static int destroy( cpl_plugin *plugin ) {
    cpl_parameterlist_delete( ( (cpl_recipe *) plugin )->parameters );
    return 0;
}

int cpl_plugin_get_info( cpl_pluginlist *list ) {
    cpl_recipe *recipe = cpl_calloc( 1, sizeof *recipe );
    cpl_plugin_init( &recipe->interface, CPL_PLUGIN_API, 105,
                     CPL_PLUGIN_TYPE_RECIPE, "gimasterbias",
                     "Creates a master bias from bias frames", "TBD",
                     "Alex Example", "alex@pipeline.example",
                     "(C) 2026 Alex Example, GNU General Public License",
                     create, execute, destroy );
    cpl_pluginlist_append( list, &recipe->interface );
    return 0;
}
