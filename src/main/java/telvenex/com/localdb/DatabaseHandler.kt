/*
 * Keeps a local SQLite copy of a login user, floors, sections and tables, each in its own table
 * with mostly TEXT columns. Each Add method copies an Item's fields into ContentValues and inserts
 * one row. Each Delete method empties one table. Each get method runs a query string from the
 * caller and builds a fresh Item from every row it returns. The Add, Delete and get methods each
 * open the helper's database and close it before returning, so they do not share an open handle.
 * The password never reaches its table as typed: AddUser stores a salted PBKDF2 digest made by
 * hashPassword instead.
 */
package telvenex.com.localdb

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64
import android.util.Log
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

// SQLite helper storing the login user, floors, sections and tables locally.
class DatabaseHandler(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    // Creates the login, floor, section and table tables.
    override fun onCreate(db: SQLiteDatabase) {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet. Changes
        // to these CREATE strings reach an existing install only through a version bump and
        // onUpgrade. The login table reuses the Floor_id column name and stores it as INTEGER.
        val CREATE_LoginUser_TABLE = ("CREATE TABLE " + LoginUser_TABLE + "(" +
                Floor_id + " INTEGER,"
                + LoginUserName + " TEXT,"
                + LoginUserPassword + " TEXT" + ")")
        db.execSQL(CREATE_LoginUser_TABLE)
        // floor_id is INTEGER here but TEXT in the section and table tables. The getters read both
        // through getString, which returns a stored integer as text, so 4 comes back as "4".
        val CREATE_FLOOR_TABLE = ("CREATE TABLE " + FLOOR_LIST_NAME + "(" +
                Floor_id + " INTEGER,"
                + Floor_no + " TEXT,"
                + Business_id + " TEXT,"
                + Branch + " TEXT" + ")")
        db.execSQL(CREATE_FLOOR_TABLE)
        val CREATE_Section = ("CREATE TABLE " + Section_TABLE_NAME + "(" +
                Section_id + " INTEGER,"
                + Section_name + " TEXT,"
                + Floor_id + " TEXT,"
                + Floor_name + " TEXT,"
                + Available_tables + " TEXT" + ")")
        db.execSQL(CREATE_Section)
        // Each row stands for one table inside a section and repeats the section-level counts
        // (no_of_tables, no_of_rows, no_of_columns). UpdateDetails finds a row by section_id
        // together with table_id, so that pair is what identifies a row for updates.
        val CREATE_TABLE = ("CREATE TABLE " + TABLE_LIST_NAME + "(" +
                Section_id + " INTEGER,"
                + Section_name + " TEXT,"
                + Floor_id + " TEXT,"
                + Business_id + " TEXT,"
                + No_of_tables + " TEXT,"
                + No_of_rows + " TEXT,"
                + No_of_columns + " TEXT,"
                + Created_ts + " TEXT,"
                + Table_id + " TEXT,"
                + Serial_no + " TEXT,"
                + Table_no + " TEXT,"
                + Table_type + " TEXT,"
                + No_of_seats + " TEXT,"
                + Image + " TEXT,"
                + Booked_Status + " TEXT,"
                + In_time + " TEXT,"
                + Booked_date + " TEXT" + ")")
        db.execSQL(CREATE_TABLE)
    }

    // Drops all tables and rebuilds the schema whenever the DB version changes.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Runs when the stored version is lower than DATABASE_VERSION. Every table is dropped and
        // then rebuilt by onCreate, so all local rows are lost and the tables start empty.
        db.execSQL("DROP TABLE IF EXISTS $LoginUser_TABLE")
        db.execSQL("DROP TABLE IF EXISTS $FLOOR_LIST_NAME")
        db.execSQL("DROP TABLE IF EXISTS $Section_TABLE_NAME")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_LIST_NAME")
        onCreate(db)
    }

    // Stores the login user, with a salted hash of the password in place of the password.
    fun AddUser(contact: Item) {
        val db = this.writableDatabase
        val values = ContentValues()

        // floor_id is parsed with toInt, so a non-numeric value throws NumberFormatException
        // before any insert happens.
        values.put(Floor_id, contact.floor_id.toInt())
        values.put(LoginUserName, contact.loginUserName)
        // Each call draws a new salt, so the same password stored twice gives two different
        // strings.
        values.put(LoginUserPassword, hashPassword(contact.loginUserPassword))

        // Inserting Row
        db.insert(LoginUser_TABLE, null, values)
        db.close() // Closing database connection
    }

    // PBKDF2 of the password with a random salt, stored as "salt:hash" in Base64.
    private fun hashPassword(password: String): String {
        // 16 random bytes encode to 24 Base64 characters. NO_WRAP keeps Base64 from adding a line
        // break inside the stored value.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // 100000 iterations with a 256-bit output give a 32-byte digest, which is 44 Base64
        // characters, so the stored value is 24 + 1 + 44 = 69 characters. Checking a password
        // needs the salt decoded from before the colon and this same algorithm, iteration count
        // and key length. Changing any of them makes existing rows fail to match.
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(PBEKeySpec(password.toCharArray(), salt, 100000, 256)).encoded
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    //Remove all the record from db
    fun DeleteUser(){
        val db = this.writableDatabase
        // A null where clause with null arguments deletes every row in the table, and the table
        // itself is kept.
        db.delete(LoginUser_TABLE, null, null)
        Log.e("___Delete ", "DELETE FROM SQLITE_SEQUENCE WHERE NAME = '$LoginUser_TABLE'")
        db.close()
    }

    // Reads login users with the given query; loginUserPassword holds the stored "salt:hash".
    fun getUser(Query: String): List<Item> {

        val contactList: ArrayList<Item> = ArrayList<Item>()
        // The query runs exactly as given. It must return the floor_id, LoginUserName and
        // LoginUserPassword columns, because getColumnIndex gives -1 for a column that is not in
        // the result.
        Log.e("___DB QUERY", Query)
        val db = this.writableDatabase
        val cursor = db.rawQuery(Query, null)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                val contact = Item()
                contact.floor_id = cursor.getString(cursor.getColumnIndex(Floor_id))
                contact.loginUserName = cursor.getString(cursor.getColumnIndex(LoginUserName))
                // This holds the "salt:hash" string written by hashPassword, not the password the
                // user typed.
                contact.loginUserPassword = cursor.getString(cursor.getColumnIndex(LoginUserPassword))
                // Adding contact to list
                contactList.add(contact)
            } while (cursor.moveToNext())
            cursor.close()
        }

        db.close()

        // return contact list
        return contactList
    }

    // Stores a floor row.
    fun AddFloor(contact: Item) {
        Log.e("____Data ", "Insert in DB")
        val db = this.writableDatabase
        val values = ContentValues()

        // As in AddUser, a floor_id that is not a number throws at toInt.
        values.put(Floor_id, contact.floor_id.toInt())
        values.put(Floor_no, contact.floor_no)
        values.put(Business_id, contact.business_id)
        values.put(Branch, contact.branch)

        // Inserting Row
        db.insert(FLOOR_LIST_NAME, null, values)
        db.close() // Closing database connection
    }

    //Remove all the floors from db
    fun DeleteFloors(){
        val db = this.writableDatabase
        db.delete(FLOOR_LIST_NAME, null, null)
        Log.e("___Delete ", "DELETE FROM SQLITE_SEQUENCE WHERE NAME = '$FLOOR_LIST_NAME'")
        db.close()
    }

    // Reads floors with the given query.
    fun getFloors(Query: String): List<Item> {

        val contactList: ArrayList<Item> = ArrayList<Item>()
        // The query must return floor_id, floor_no, business_id and branch for this mapping to
        // work.
        Log.e("___DB QUERY", Query)
        val db = this.writableDatabase
        val cursor = db.rawQuery(Query, null)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                val contact = Item()
                contact.floor_id = cursor.getString(cursor.getColumnIndex(Floor_id))
                contact.floor_no = cursor.getString(cursor.getColumnIndex(Floor_no))
                contact.business_id = cursor.getString(cursor.getColumnIndex(Business_id))
                contact.branch = cursor.getString(cursor.getColumnIndex(Branch))
                // Adding contact to list
                contactList.add(contact)
            } while (cursor.moveToNext())
            cursor.close()
        }

        db.close()

        // return contact list
        return contactList
    }

    // Stores a section row.
    fun AddSection(contact: Item) {
        val db = this.writableDatabase
        val values = ContentValues()

        // Only section_id is parsed to Int here. floor_id goes in as the given text, which matches
        // the TEXT type of this table's column.
        values.put(Section_id, contact.section_id.toInt())
        values.put(Section_name, contact.section_name)
        values.put(Floor_id, contact.floor_id)
        values.put(Floor_name, contact.floor_name)
        values.put(Available_tables, contact.available_tables)

        // Inserting Row
        db.insert(Section_TABLE_NAME, null, values)
        db.close() // Closing database connection
    }

    //Remove all the section records from db
    fun DeleteSection(){
        val db = this.writableDatabase
        db.delete(Section_TABLE_NAME, null, null)
        Log.e("___Delete ", "DELETE FROM SQLITE_SEQUENCE WHERE NAME = '$Section_TABLE_NAME'")
        db.close()
    }

    // Reads sections with the given query.
    fun getSection(Query: String): List<Item> {

        val contactList: ArrayList<Item> = ArrayList<Item>()
        // The query must return section_id, section_name, floor_id, floor_name and
        // available_tables.
        Log.e("___DB QUERY", Query)
        val db = this.writableDatabase
        val cursor = db.rawQuery(Query, null)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                val contact = Item()
                contact.section_id = cursor.getString(cursor.getColumnIndex(Section_id))
                contact.section_name = cursor.getString(cursor.getColumnIndex(Section_name))
                contact.floor_id = cursor.getString(cursor.getColumnIndex(Floor_id))
                contact.floor_name = cursor.getString(cursor.getColumnIndex(Floor_name))
                contact.available_tables = cursor.getString(cursor.getColumnIndex(Available_tables))

                // Adding contact to list
                contactList.add(contact)
            } while (cursor.moveToNext())
            cursor.close()
        }

        db.close()

        // return contact list
        return contactList
    }

    // Stores a table row.
    fun AddTable(contact: Item) {
        val db = this.writableDatabase
        val values = ContentValues()
        // section_id is parsed with toInt, so a non-numeric value throws. Every other field is
        // stored as the text held by the Item.
        values.put(Section_id, contact.section_id.toInt())
        values.put(Section_name, contact.section_name)
        values.put(Floor_id, contact.floor_id)
        values.put(Business_id, contact.business_id)
        values.put(No_of_tables, contact.no_of_tables)
        values.put(No_of_rows, contact.no_of_rows)
        values.put(No_of_columns, contact.no_of_columns)
        values.put(Created_ts, contact.created_ts)
        values.put(Table_id, contact.table_id)
        values.put(Serial_no, contact.serial_no)
        values.put(Table_no, contact.table_no)
        values.put(Table_type, contact.table_type)
        values.put(No_of_seats, contact.no_of_seats)
        values.put(Image, contact.image)
        values.put(Booked_Status, contact.booked_Status)
        values.put(In_time, contact.in_time)
        values.put(Booked_date, contact.booked_date)

        // Inserting Row
        db.insert(TABLE_LIST_NAME, null, values)
        db.close() // Closing database connection
    }

    // Updates the contact's table row in its section; returns the number of rows changed.
    fun UpdateDetails(contact: Item): Int {
        // Rows are matched by section_id and table_id. section_id is parsed with toInt and written
        // straight into the where text, so "3" gives section_id=3 AND table_id=?, while table_id
        // is passed as a bound argument. section_id is not among the updated values, so it stays
        // the same. A result of 0 means no row had that pair, and a non-numeric section_id throws
        // before the update runs.
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(Section_name, contact.section_name)
        values.put(Floor_id, contact.floor_id)
        values.put(Business_id, contact.business_id)
        values.put(No_of_tables, contact.no_of_tables)
        values.put(No_of_rows, contact.no_of_rows)
        values.put(No_of_columns, contact.no_of_columns)
        values.put(Created_ts, contact.created_ts)
        values.put(Table_id, contact.table_id)
        values.put(Serial_no, contact.serial_no)
        values.put(Table_no, contact.table_no)
        values.put(Table_type, contact.table_type)
        values.put(No_of_seats, contact.no_of_seats)
        values.put(Image, contact.image)
        values.put(Booked_Status, contact.booked_Status)
        values.put(In_time, contact.in_time)
        values.put(Booked_date, contact.booked_date)

        // updating row
        return db.update(TABLE_LIST_NAME, values,  "section_id=" + contact.section_id.toInt() + " AND table_id=?", arrayOf(contact.table_id))

    }

    //Remove all the table list from db
    fun DeleteTableDetails(){
        val db = this.writableDatabase
        // Empties every table row across all sections. AddTable is then needed to fill the table
        // again.
        db.delete(TABLE_LIST_NAME, null, null)
        Log.e("___Delete ", "DELETE FROM SQLITE_SEQUENCE WHERE NAME = '$TABLE_LIST_NAME'")
        db.close()
    }

    // Reads tables with the given query.
    fun getTables(Query: String): List<Item> {

        val contactList: ArrayList<Item> = ArrayList<Item>()
        // The query must return all seventeen columns read below, from section_id through
        // booked_date.
        Log.e("___DB QUERY", Query)
        val db = this.writableDatabase
        val cursor = db.rawQuery(Query, null)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                val contact = Item()
                contact.section_id = cursor.getString(cursor.getColumnIndex(Section_id))
                contact.section_name = cursor.getString(cursor.getColumnIndex(Section_name))
                contact.floor_id = cursor.getString(cursor.getColumnIndex(Floor_id))
                contact.business_id = cursor.getString(cursor.getColumnIndex(Business_id))
                contact.no_of_tables = cursor.getString(cursor.getColumnIndex(No_of_tables))
                contact.no_of_rows = cursor.getString(cursor.getColumnIndex(No_of_rows))
                contact.no_of_columns = cursor.getString(cursor.getColumnIndex(No_of_columns))
                contact.created_ts = cursor.getString(cursor.getColumnIndex(Created_ts))
                contact.table_id = cursor.getString(cursor.getColumnIndex(Table_id))
                contact.serial_no = cursor.getString(cursor.getColumnIndex(Serial_no))
                contact.table_no = cursor.getString(cursor.getColumnIndex(Table_no))
                contact.table_type = cursor.getString(cursor.getColumnIndex(Table_type))
                contact.no_of_seats = cursor.getString(cursor.getColumnIndex(No_of_seats))
                contact.image = cursor.getString(cursor.getColumnIndex(Image))
                contact.booked_Status = cursor.getString(cursor.getColumnIndex(Booked_Status))
                contact.in_time = cursor.getString(cursor.getColumnIndex(In_time))
                contact.booked_date = cursor.getString(cursor.getColumnIndex(Booked_date))
                // Adding contact to list
                contactList.add(contact)
            } while (cursor.moveToNext())
            cursor.close()
        }

        db.close()

        // return contact list
        return contactList
    }

    // Returns whether the login user table has any rows.
    fun checkIsDataAlreadyInDBorNot(): Boolean {
        // Reads the whole login table only to count its rows.
        val db = this.readableDatabase
        val Query = "SELECT  * FROM $LoginUser_TABLE"
        val cursor = db.rawQuery(Query, null)
        // A count of 0 means AddUser has not stored a user, or DeleteUser has cleared it. The
        // cursor is closed on both paths.
        if (cursor.count <= 0) {
            cursor.close()
            return false
        }
        cursor.close()
        return true
    }

    /**
     * DATABASE_NAME and DATABASE_VERSION go to the SQLiteOpenHelper constructor. Raising
     * DATABASE_VERSION makes the next open run onUpgrade, which wipes every table. The column-name
     * strings are shared between tables, so names such as section_id and floor_id mean the
     * same-named column in each table that has one.
     */
    companion object {

        // Database Version
        private var DATABASE_VERSION = 1

        // Database Name
        private var DATABASE_NAME = "BmtSqoneLocal.db"

        // Table names
        private var LoginUser_TABLE = "login_user"
        private var TABLE_LIST_NAME = "table_list"
        private var Section_TABLE_NAME = "section_list"
        private var FLOOR_LIST_NAME = "floors_list"

        // Column names
        private var LoginUserName = "LoginUserName"
        /**
         * This column holds the derived salt-and-hash string, not the plain password.
         */
        private var LoginUserPassword = "LoginUserPassword"
        private var Section_id = "section_id"
        private var Section_name = "section_name"
        private var Floor_id = "floor_id"
        private var Floor_no = "floor_no"
        private var Floor_name = "floor_name"
        private const val No_of_sections = "no_of_sections"
        private var Available_tables = "available_tables"
        private var Branch = "branch"
        private var Business_id = "business_id"
        private var No_of_tables = "no_of_tables"
        private var No_of_rows = "no_of_rows"
        private var No_of_columns = "no_of_columns"
        private var Created_ts = "created_ts"
        /**
         * Together with section_id, this column is what UpdateDetails uses to find the row it
         * changes.
         */
        private var Table_id = "table_id"
        private var Serial_no = "serial_no"
        private var Table_no = "table_no"
        private var Table_type = "table_type"
        private var No_of_seats = "no_of_seats"
        private var Image = "image"
        private var Booked_Status = "Booked_Status"
        private var In_time = "in_time"
        private var Booked_date = "booked_date"
    }
}
