package com.jallalio.unleashed.storage.db;

import b4.i_2;

class AddSentTimestampsToNameListMigration extends y3.c_2 {
    public AddSentTimestampsToNameListMigration(){
        super(21, 22);
    }

    @Override
    public void a(i_2 database) {
        database.N("ALTER TABLE `NameList` ADD COLUMN `sent_timestamps` " +
                "TEXT NOT NULL DEFAULT ''");
    }
}
