package com.jallalio.unleashed.storage.db;

import b4.i_2;

class AddGroupingKeysToTagMapperMigration extends y3.c_2 {
    public AddGroupingKeysToTagMapperMigration(){
        super(17, 18);
    }

    @Override
    public void a(i_2 database) {
        database.N("ALTER TABLE `TagMapper` ADD COLUMN `grouping_one_key` TEXT DEFAULT NULL");
        database.N("ALTER TABLE `TagMapper` ADD COLUMN `grouping_two_key` TEXT DEFAULT NULL");
    }
}
