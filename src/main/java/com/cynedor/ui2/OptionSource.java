package com.cynedor.ui2;

/**
 * Provides databases by name or a default one.
 */

public interface OptionSource {

    /**
     * Get the database for the given name.
     */
    public ReaderDatabase get(String db);

    /**
     * Get the default database.
     * @return Default database
     */
    public ReaderDatabase getDefault();

    /**
     * Apply the option set.
     */
    public void apply();
    
}
