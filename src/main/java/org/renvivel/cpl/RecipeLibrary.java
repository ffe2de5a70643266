package org.renvivel.cpl;

/**
 * A named collection of recipes.
 */
public interface RecipeLibrary {

    /**
     * Returns the name of this library.
     *
     * @return  name
     */
    String getName();

    /**
     * Returns the recipes in this library.
     *
     * @return  recipes
     */
    Recipe[] getRecipes();
}
