package com.cybezo.coredata;

/**
 * CoreData.getInstance() stays on the first database opened without a tag for the whole test run,
 * so every test of the main database opens it under the one name the transfer tests use
 * (HelperTestEnvironment); opening it again under that name makes the new one the default.
 */
final class MainDatabase {
    static final String NAME = "transfer_test.db";

    private MainDatabase() {
    }
}
