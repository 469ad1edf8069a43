/*
 * Declares the schema of the V2 main database as three DbArgument table descriptors, each with
 * numbered steps, under an overall version of 3. The conversation table appears at step 1 and
 * gains last_read_time at step 2. The topic and topic_trusted_interval tables first appear at step
 * 3, and their upgrade SQL is their create SQL, which works because every statement uses IF NOT
 * EXISTS. The topic and interval SQL builders take the table name as a parameter, so the same
 * definitions can produce tables under other names.
 */
package com.netease.nimlib.v2.database;

import com.netease.nimlib.database.wrapper.DbArgument;
import text.MessageFormatter;

public class TopicSchema {
    /**
     * The highest step declared in getTables is 3, matching this value; adding a step means
     * raising it.
     */
    public static int getVersion() {
        return 3;
    }

    public static String[] getTrustedIntervalSql(String tableName) {
        return trustedIntervalSql(tableName);
    }

    private static DbArgument conversationTable() {
        return new DbArgument("conversation").addStep(new DbArgument.Step(1) {
            @Override
            public String[] getCreateSql() {
                // Step 1 has no upgrade SQL because no earlier step exists for this table.
                return new String[]{"CREATE TABLE IF NOT EXISTS conversation (conversation_id TEXT PRIMARY KEY,type INTEGER,stick_top INTEGER,group_ids TEXT,local_extension TEXT,server_extension TEXT,last_message BLOB,last_message_status INTEGER,unread_count INTEGER,create_time INTEGER,sort_order INTEGER,update_time INTEGER,is_local INTEGER)", "CREATE INDEX IF NOT EXISTS idx_conversation ON conversation(conversation_id,sort_order)"};
            }

            @Override
            public String[] getUpgradeSql(DbArgument.Step lastVersion) {
                return new String[0];
            }
        }).addStep(new DbArgument.Step(2) {
            @Override
            public String[] getCreateSql() {
                // A database created fresh at step 2 or later gets last_read_time from this
                // statement. One still at step 1 gets it instead from the ALTER in getUpgradeSql.
                return new String[]{"CREATE TABLE IF NOT EXISTS conversation (conversation_id TEXT PRIMARY KEY,type INTEGER,stick_top INTEGER,group_ids TEXT,local_extension TEXT,server_extension TEXT,last_message BLOB,last_message_status INTEGER,unread_count INTEGER,create_time INTEGER,sort_order INTEGER,update_time INTEGER,is_local INTEGER,last_read_time INTEGER)", "CREATE INDEX IF NOT EXISTS idx_conversation ON conversation(conversation_id,sort_order)"};
            }

            @Override
            public String[] getUpgradeSql(DbArgument.Step lastVersion) {
                // SQLite reads the type name without regard to case, so "Integer" gives the column
                // the same affinity as INTEGER in the create statement.
                return new String[]{"ALTER TABLE conversation ADD last_read_time Integer"};
            }
        });
    }

    private static DbArgument topicTable() {
        return new DbArgument("topic").addStep(new DbArgument.Step(3) {
            @Override
            public String[] getCreateSql() {
                return TopicSchema.getTopicSql("topic");
            }

            @Override
            public String[] getUpgradeSql(DbArgument.Step lastVersion) {
                // The table does not exist before step 3, so upgrading simply creates it. IF NOT
                // EXISTS keeps a repeated run harmless.
                return getCreateSql();
            }
        });
    }

    private static DbArgument trustedIntervalTable() {
        return new DbArgument("topic_trusted_interval").addStep(new DbArgument.Step(3) {
            @Override
            public String[] getCreateSql() {
                return TopicSchema.getTrustedIntervalSql("topic_trusted_interval");
            }

            @Override
            public String[] getUpgradeSql(DbArgument.Step lastVersion) {
                return getCreateSql();
            }
        });
    }

    public static String[] getTopicSql(String tableName) {
        return topicSql(tableName);
    }

    public static DbArgument[] getTables() {
        // The order of this array is the order in which the descriptors are handed to the database
        // wrapper.
        return new DbArgument[]{conversationTable(), topicTable(), trustedIntervalTable()};
    }

    private static String[] trustedIntervalSql(String tableName) {
        // UNIQUE on (conversation_type,target_id,topic_id) allows one interval row per topic in
        // each conversation. The NOT NULL defaults of 0 and '' mark an interval end that has not
        // been set.
        return new String[]{MessageFormatter.concat("CREATE TABLE IF NOT EXISTS ", tableName, " (id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id INTEGER NOT NULL,conversation_type INTEGER NOT NULL,target_id TEXT NOT NULL,begin_time INTEGER NOT NULL DEFAULT 0,begin_message_client_id TEXT NOT NULL DEFAULT '',end_time INTEGER NOT NULL DEFAULT 0,end_message_client_id TEXT NOT NULL DEFAULT '',UNIQUE (conversation_type,target_id,topic_id))"), MessageFormatter.concat("CREATE INDEX IF NOT EXISTS idx_topic_trusted_interval_conversation ON ", tableName, "(conversation_type,target_id)")};
    }

    private static String[] topicSql(String tableName) {
        // Builds the table plus four indexes. Two of them end in create_time DESC to suit
        // newest-first reads within a conversation, and the others support lookups by client id
        // and by server id with time.
        return new String[]{MessageFormatter.concat("CREATE TABLE IF NOT EXISTS ", tableName, " (id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id INTEGER NOT NULL,conversation_type INTEGER NOT NULL,target_id TEXT NOT NULL,type INTEGER NOT NULL,message_client_id TEXT,message_server_id INTEGER,message_time INTEGER NOT NULL DEFAULT 0,data TEXT NOT NULL,unique_id TEXT NOT NULL DEFAULT '',server_extension TEXT,create_time INTEGER NOT NULL DEFAULT 0,update_time INTEGER NOT NULL DEFAULT 0,UNIQUE (conversation_type,target_id,topic_id))"), MessageFormatter.concat("CREATE INDEX IF NOT EXISTS idx_topic_conversation_type_create_time ON ", tableName, "(conversation_type,target_id,type,create_time DESC)"), MessageFormatter.concat("CREATE INDEX IF NOT EXISTS idx_topic_conversation_create_time ON ", tableName, "(conversation_type,target_id,create_time DESC)"), MessageFormatter.concat("CREATE INDEX IF NOT EXISTS idx_topic_message_client_id ON ", tableName, "(message_client_id)"), MessageFormatter.concat("CREATE INDEX IF NOT EXISTS idx_topic_message_server_time ON ", tableName, "(message_server_id,message_time)")};
    }
}
