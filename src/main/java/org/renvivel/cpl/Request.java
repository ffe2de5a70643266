package org.renvivel.cpl;

/**
 * A recipe with its own parameters and marked input frames, ready to run.
 */
public class Request {

    /**
     * The recipe.
     */
    private final Recipe recipe_;

    /**
     * The parameters.
     */
    private final Parameter[] params_;

    /**
     * The input frames.
     */
    private final MarkedFrameList inputFrames_ = new MarkedFrameList();

    /**
     * Constructs a request with the recipe's default parameters and
     * no input frames.
     *
     * @param  recipe  recipe
     */
    public Request( Recipe recipe ) {
        recipe_ = recipe;
        params_ = recipe.getDefaultParameters();
    }

    /**
     * Returns the recipe.
     *
     * @return  recipe
     */
    public Recipe getRecipe() {
        return recipe_;
    }

    /**
     * Returns the parameters, which may be changed in place.
     *
     * @return  parameters
     */
    public Parameter[] getParameters() {
        return params_;
    }

    /**
     * Returns the input frames, which may be changed in place.
     *
     * @return  input frames
     */
    public MarkedFrameList getInputFrames() {
        return inputFrames_;
    }

    /**
     * Executes the recipe with the parameters on the marked input frames,
     * into the working directory.
     *
     * @return  product frames
     * @throws  CPLException  if the recipe cannot run or fails
     */
    public FrameList execute() throws CPLException {
        return recipe_.execute( params_, inputFrames_.getMarkedFrames(),
                                null );
    }
}
