/*
 * Builds the database schema: createTables assigns each CREATE TABLE string and prepares it on the
 * given connection, execute runs the statements one by one, and a finally block closes every
 * statement whether or not execution succeeded. The strings and statements live in static fields
 * that each createTables call overwrites and that execute reads, so execute depends on
 * createTables having just prepared them. Execution stops at the first table that cannot be
 * created and leaves the earlier tables in place, and the failure reaches the caller as an
 * IOException.
 */
package de.dalsavik.jtrak.update;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CreateTablesDZ
{
	// SQL-Strings
	private static String ivPreparedSQL_profile;
	private static String ivPreparedSQL_tauchgang;
	private static String ivPreparedSQL_partner;
	private static String ivPreparedSQL_partner_tauchgang;
	private static String ivPreparedSQL_activations;
	private static String ivPreparedSQL_types;
	private static String ivPreparedSQL_activationdive;
	private static String ivPreparedSQL_typedive;
	private static String ivPreparedSQL_jtrak_settings;

	// PreparedStatements
	private static PreparedStatement ivPS_profile;
	private static PreparedStatement ivPS_tauchgang;
	private static PreparedStatement ivPS_partner;
	private static PreparedStatement ivPS_partner_tauchgang;
	private static PreparedStatement ivPS_activations;
	private static PreparedStatement ivPS_types;
	private static PreparedStatement ivPS_activationdive;
	private static PreparedStatement ivPS_typedive;
	private static PreparedStatement ivPS_jtrak_settings;

	/**
	 * Create all tables of the database.
	 * 
	 */
	public static void createTables(DBBrokerConnection conn) throws Exception
	{
		// PROFILE is the root table: every other table except TABLE_JTRAK_SETTINGS references it
		// directly or through TAUCHGANG, PARTNER or the value tables, so it must be created first.
		// Primary keys are TIMESTAMP values, matching the Timestamp IDs bound by
		// BaseModelDBBroker.findByPrimaryKey.
		ivPreparedSQL_profile = "CREATE TABLE PROFILE (PROFILE_ID       TIMESTAMP PRIMARY KEY, PROFILE_NAME     VARCHAR)";
		ivPS_profile = conn.prepareStatement(ivPreparedSQL_profile);

		// The dive table; tablesExist reads its column names and passes them to
		// DiveDBBroker.checkTable, so columns added here reach that check.
		ivPreparedSQL_tauchgang = "CREATE TABLE TAUCHGANG (TAUCHGANG_ID       TIMESTAMP PRIMARY KEY, TAUCHGANG_PROFILE_REF       TIMESTAMP, TAUCHGANG_DATE     BIGINT, TAUCHGANG_TIEFE     BINARY, TAUCHGANG_TEMPERATURE     BINARY, TAUCHGANG_ALARMS_ATT     BINARY, TAUCHGANG_DEVICE_ID     BIGINT, TAUCHGANG_ORT     VARCHAR, TAUCHGANG_WARNINGS     TINYINT, TAUCHGANG_MB_LEVEL     INT, TAUCHGANG_MAXIMAL_DEPTH     INT, TAUCHGANG_DIVE_TIME     INT, TAUCHGANG_MIN_TEMP     INT, TAUCHGANG_O2_MIXTURE     INT, TAUCHGANG_INTERVAL     INT, TAUCHGANG_CNS_AFTER     INT, TAUCHGANG_ALTITUDE     INT, TAUCHGANG_PPO2_LIMIT     INT, TAUCHGANG_DEPTH_LIMIT     INT, TAUCHGANG_DECO_TEMPERATURE     INT, TAUCHGANG_DESAT_BEFORE     INT, TAUCHGANG_NOFLY_BEFORE     INT, TAUCHGANG_SETTINGS     SMALLINT, TAUCHGANG_COMMENTS     VARCHAR, TAUCHGANG_TANK_PRESSURE     BINARY, TAUCHGANG_RBT     BINARY, TANK_START     INT, TANK_END     INT, TANK_WARNING     INT, TANK_RESERVE     INT, WORK_SENSITIVITY     INT, DEVICE_TYPE     TINYINT, TANK_VOLUME     INT, COUNTRY     VARCHAR, WEATHER     VARCHAR, SUITE     VARCHAR, SUITE_WEIGHT     INT, AIR_TEMP     INT, VISIBILITY     INT, DIVE_MAXTEMP     INT, DIVE_BOTTLE     VARCHAR, DIVE_IMPORT     TINYINT, TIME_ZONE     VARCHAR, TIME_OFFSET     BIGINT, ALARMS_Z     BINARY, TANK_2_START     INT, TANK_D_START     INT, TANK_2_END     INT, TANK_D_END     INT, DIVE_BOTTLE_2     VARCHAR, DIVE_BOTTLE_D     VARCHAR, TANK_2_VOLUME     INT, TANK_D_VOLUME     INT, O2_MIXTURE_2     INT, O2_MIXTURE_D     INT, TAUCHGANG_RAW_DATA\t\tVARCHAR, TAUCHGANG_RAW_DATA2\t\tVARBINARY, VOTE\t\tINTEGER, GPS_X\t\tDOUBLE, GPS_Y\t\tDOUBLE, MAP_ZOOM\t\tINTEGER, FOREIGN KEY (TAUCHGANG_PROFILE_REF) REFERENCES PROFILE(PROFILE_ID))";
		ivPS_tauchgang = conn.prepareStatement(ivPreparedSQL_tauchgang);

		ivPreparedSQL_partner = "CREATE TABLE PARTNER (PARTNER_ID       TIMESTAMP PRIMARY KEY, PARTNER_PROFILE_REF       TIMESTAMP, PARTNER_NAME     VARCHAR, PARTNER_VORNAME     VARCHAR, PARTNER_TEL     VARCHAR, PARTNER_EMAIL     VARCHAR, FOREIGN KEY (PARTNER_PROFILE_REF) REFERENCES PROFILE(PROFILE_ID))";
		ivPS_partner = conn.prepareStatement(ivPreparedSQL_partner);

		// Link table between partners and dives with a composite key, so a partner can be linked
		// to a given dive only once; it needs PARTNER and TAUCHGANG to exist.
		ivPreparedSQL_partner_tauchgang = "CREATE TABLE PARTNER_TAUCHGANG (PARTNER_REF       TIMESTAMP, TAUHGANG_REF       TIMESTAMP, PRIMARY KEY(PARTNER_REF, TAUHGANG_REF), FOREIGN KEY (PARTNER_REF) REFERENCES PARTNER(PARTNER_ID), FOREIGN KEY (TAUHGANG_REF) REFERENCES TAUCHGANG(TAUCHGANG_ID))";
		ivPS_partner_tauchgang = conn.prepareStatement(ivPreparedSQL_partner_tauchgang);

		ivPreparedSQL_activations = "CREATE TABLE TABLE_ACTIVATIONS (ACTIVATION_ID       TIMESTAMP PRIMARY KEY, PROFILE_REF       TIMESTAMP, ACTIVATION_VALUE       VARCHAR, FOREIGN KEY (PROFILE_REF) REFERENCES PROFILE(PROFILE_ID))";
		ivPS_activations = conn.prepareStatement(ivPreparedSQL_activations);

		ivPreparedSQL_types = "CREATE TABLE TABLE_TYPES (TYPE_ID       TIMESTAMP PRIMARY KEY, PROFILE_REF       TIMESTAMP, TYPE_VALUE       VARCHAR, FOREIGN KEY (PROFILE_REF) REFERENCES PROFILE(PROFILE_ID))";
		ivPS_types = conn.prepareStatement(ivPreparedSQL_types);

		// Both link tables depend on TAUCHGANG and on the activation or type table, and each pair
		// of references is unique through its composite primary key.
		ivPreparedSQL_activationdive = "CREATE TABLE TABLE_ACTIVATIONDIVE (ACTIVATIONDIVE_ACTIVATION_REF       TIMESTAMP, ACTIVATIONDIVE_DIVE_REF       TIMESTAMP, PRIMARY KEY(ACTIVATIONDIVE_ACTIVATION_REF, ACTIVATIONDIVE_DIVE_REF), FOREIGN KEY (ACTIVATIONDIVE_ACTIVATION_REF) REFERENCES TABLE_ACTIVATIONS(ACTIVATION_ID), FOREIGN KEY (ACTIVATIONDIVE_DIVE_REF) REFERENCES TAUCHGANG(TAUCHGANG_ID))";
		ivPS_activationdive = conn.prepareStatement(ivPreparedSQL_activationdive);

		ivPreparedSQL_typedive = "CREATE TABLE TABLE_TYPEDIVE (TYPEDIVE_TYPE_REF       TIMESTAMP, TYPEDIVE_DIVE_REF       TIMESTAMP, PRIMARY KEY(TYPEDIVE_TYPE_REF, TYPEDIVE_DIVE_REF), FOREIGN KEY (TYPEDIVE_TYPE_REF) REFERENCES TABLE_TYPES(TYPE_ID), FOREIGN KEY (TYPEDIVE_DIVE_REF) REFERENCES TAUCHGANG(TAUCHGANG_ID))";
		ivPS_typedive = conn.prepareStatement(ivPreparedSQL_typedive);

		// The settings table has no keys and no references, so it could be created at any point in
		// the sequence.
		ivPreparedSQL_jtrak_settings = "CREATE TABLE TABLE_JTRAK_SETTINGS (KEY       VARCHAR, VALUE       VARCHAR)";
		ivPS_jtrak_settings = conn.prepareStatement(ivPreparedSQL_jtrak_settings);

		// All statements are prepared before any is run; the finally block closes every one of
		// them even when execute throws, and the exception still propagates.
		try
		{
			execute();
		}
		finally
		{
			closeStatement(ivPS_profile);
			closeStatement(ivPS_tauchgang);
			closeStatement(ivPS_partner);
			closeStatement(ivPS_partner_tauchgang);
			closeStatement(ivPS_activations);
			closeStatement(ivPS_types);
			closeStatement(ivPS_activationdive);
			closeStatement(ivPS_typedive);
			closeStatement(ivPS_jtrak_settings);
		}
	}

	private static void closeStatement(PreparedStatement ps)
	{
		try
		{
			// A close failure is only printed, so the remaining statements in the finally block
			// are still closed.
			ps.close();
		}
		catch (SQLException e)
		{
			System.out.println("Statement schliessen fehlgeschlagen");
		}
	}

	/**
	 * Executes the prepared CREATE statements; any failure is rethrown as IOException.
	 */
	public static void execute() throws Exception
	{
		try
		{
			// The order follows the foreign keys: PROFILE, TAUCHGANG and PARTNER come before
			// PARTNER_TAUCHGANG, and the activation and type tables come before their link tables;
			// reordering would make a CREATE fail on a missing referenced table.
			ivPS_profile.executeUpdate();
		}
		catch (SQLException e1)
		{
			System.out.println("Profile-Tabelle erzeugen fehlgeschlagen");
			// The SQLException is dropped and a new IOException without a message is thrown, so
			// the console line above is the only record of which table failed.
			throw new IOException();
		}
		try
		{
			ivPS_tauchgang.executeUpdate();
		}
		catch (SQLException e2)
		{
			System.out.println("Tauchgang-Tabelle erzeugen fehlgeschlagen");
			throw new IOException();
		}
		try
		{
			ivPS_partner.executeUpdate();
		}
		catch (SQLException e4)
		{
			System.out.println("Partner-Tabelle erzeugen fehlgeschlagen");
			throw new IOException();
		}
		try
		{
			ivPS_partner_tauchgang.executeUpdate();
		}
		catch (SQLException e5)
		{
			System.out.println("Partner-Tauchgang-Tabelle erzeugen fehlgeschlagen");
			throw new IOException();
		}
		try
		{
			ivPS_activations.executeUpdate();
		}
		catch (SQLException e5)
		{
			System.out.println("Activation-Tabelle erzeugen fehlgeschlagen");
			throw new IOException();
		}
		try
		{
			ivPS_types.executeUpdate();
		}
		catch (SQLException e5)
		{
			System.out.println("Type-Tabelle erzeugen fehlgeschlagen");
			throw new IOException();
		}
		try
		{
			// TABLE_TYPEDIVE is created before TABLE_ACTIVATIONDIVE, the reverse of the
			// preparation order; each needs only tables created earlier.
			ivPS_typedive.executeUpdate();
		}
		catch (SQLException e5)
		{
			System.out.println("Type-Dive-Tabelle erzeugen fehlgeschlagen");
			throw new IOException();
		}
		try
		{
			ivPS_activationdive.executeUpdate();
		}
		catch (SQLException e5)
		{
			System.out.println("Act-Dive-Tabelle erzeugen fehlgeschlagen");
			throw new IOException();
		}
		try
		{
			// Failing here leaves all eight other tables in place; a repeated createTables call
			// then fails at PROFILE, which already exists.
			ivPS_jtrak_settings.executeUpdate();
		}
		catch (SQLException e5)
		{
			System.out.println("Settings-Tabelle erzeugen fehlgeschlagen");
			throw new IOException();
		}
	}
}
