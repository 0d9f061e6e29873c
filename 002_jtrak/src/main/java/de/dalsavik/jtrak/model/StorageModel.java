package de.dalsavik.jtrak.model;

import java.io.IOException;

/**
 * Storing, restoring and removing a model object.
 */
public interface StorageModel
{
    public void store() throws IOException;

    public void restore() throws IOException;

    public void remove() throws IOException;
}
