package unnamed;

public abstract class ContentSource {

    // Abstract method to be overridden by implementations
    public abstract ContentBinding getBinding();

}
