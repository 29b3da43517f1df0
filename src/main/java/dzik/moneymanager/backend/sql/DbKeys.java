/*
 * Names the SQLite tables and columns for six entities, grouped as nested classes so callers write
 * forms like DbKeys.Account.TABLE_NAME. Each nested class implements BaseColumns and so also
 * inherits _ID and _COUNT, while it declares its own ID column named "id". Columns ending in "_id"
 * hold row ids of other tables: accounts point to a currency, and transactions point to an
 * account, a category and a subject.
 */
package dzik.moneymanager.backend.sql;

import android.provider.BaseColumns;

public final class DbKeys {

    /**
     * The private constructor blocks instantiation, since the class holds only constants.
     */
    private DbKeys() {}

    public static class Account implements BaseColumns {
        public static final String TABLE_NAME = "account";
        public static final String ID = "id";
        public static final String COLUMN_NAME = "name";
        /**
         * Income, expense and starting values are separate columns and correspond by name to the
         * three parts that Account.getAllMoney adds.
         */
        public static final String COLUMN_INCOME_VALUE = "income_value";
        public static final String COLUMN_EXPENSE_VALUE = "expense_value";
        public static final String COLUMN_STARTING_VALUE = "starting_value";
        public static final String COLUMN_LIST_ORDER = "list_order";
        public static final String ID_CURRENCY = "currency_id";
    }

    public static class Transaction implements BaseColumns {
        /**
         * The table name is plural, unlike the other tables, so queries should use this constant
         * rather than the entity name.
         */
        public static final String TABLE_NAME = "transactions";
        public static final String ID = "id";
        public static final String ID_CATEGORY = "category_id";
        public static final String ID_ACCOUNT = "account_id";
        public static final String ID_SUBJECT = "subject_id";
        public static final String COLUMN_VALUE = "value";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_NOTES = "notes";
    }

    public static class Image implements BaseColumns {
        /**
         * Image rows store a file path and a date per account, not the image data.
         */
        public static final String TABLE_NAME = "image";
        public static final String ID = "id";
        public static final String ID_ACCOUNT = "account_id";
        public static final String COLUMN_PATH = "path";
        public static final String COLUMN_DATE = "date";
    }

    public static class Currency implements BaseColumns {
        public static final String TABLE_NAME = "currency";
        public static final String ID = "id";
        public static final String COLUMN_NAME = "name";
    }

    public static class Category implements BaseColumns {
        public static final String TABLE_NAME = "category";
        public static final String ID = "id";
        public static final String COLUMN_NAME = "name";
    }

    public static class Subject implements BaseColumns {
        public static final String TABLE_NAME = "subject";
        public static final String ID = "id";
        public static final String COLUMN_NAME = "name";
    }

}
