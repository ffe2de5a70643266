/*
 * Test plugin library: two recipes, two plugins of a non-recipe type and
 * two plugins of another plugin API version, in that order.
 */

#include <cpl.h>

/* Gives the recipe one parameter, the number of messages to print. */
static int create( cpl_plugin *plugin ) {
    cpl_recipe *recipe = (cpl_recipe *) plugin;
    recipe->parameters = cpl_parameterlist_new();
    cpl_parameterlist_append( recipe->parameters,
        cpl_parameter_new_value( "test.count", CPL_TYPE_INT,
                                 "Number of messages", "test", 1 ) );
    return 0;
}

/* Prints the number of input frames as often as asked. */
static int execute( cpl_plugin *plugin ) {
    cpl_recipe *recipe = (cpl_recipe *) plugin;
    int i = cpl_parameter_get_int( cpl_parameterlist_get_first(
                                       recipe->parameters ) );
    while ( i-- > 0 ) {
        cpl_msg_info( cpl_func, "%d input frames",
                      (int) cpl_frameset_get_size( recipe->frames ) );
    }
    return 0;
}

static int destroy( cpl_plugin *plugin ) {
    cpl_parameterlist_delete( ( (cpl_recipe *) plugin )->parameters );
    return 0;
}

static void add( cpl_pluginlist *list, const char *name, unsigned int api,
                 unsigned long type ) {
    cpl_recipe *recipe = cpl_calloc( 1, sizeof *recipe );
    cpl_plugin_init( &recipe->interface, api, 1, type, name,
                     "Test plugin", "Test plugin", "Alex Example",
                     "alex@pipeline.example", "(C) 2026 Alex Example",
                     create, execute, destroy );
    cpl_pluginlist_append( list, &recipe->interface );
}

int cpl_plugin_get_info( cpl_pluginlist *list ) {
    add( list, "testrecipe1", CPL_PLUGIN_API, CPL_PLUGIN_TYPE_RECIPE );
    add( list, "testrecipe2", CPL_PLUGIN_API, CPL_PLUGIN_TYPE_RECIPE );
    add( list, "testother1", CPL_PLUGIN_API, 1 << 4 );
    add( list, "testother2", CPL_PLUGIN_API, CPL_PLUGIN_TYPE_NONE );
    add( list, "testbadapi1", CPL_PLUGIN_API + 1, CPL_PLUGIN_TYPE_RECIPE );
    add( list, "testbadapi2", CPL_PLUGIN_API + 1, CPL_PLUGIN_TYPE_RECIPE );
    return 0;
}
