/*
 * Builds a nine-table schema. createTables takes an open broker connection and prepares one CREATE
 * TABLE statement per table into static fields. execute then runs those statements in a fixed
 * order, and the finally block closes every statement that was prepared. The order follows the
 * foreign keys: PROFILE first, then TAUCHGANG and PARTNER, which point to it, then the link tables
 * that point to those, so each referenced table exists before any table that names it. The first
 * failing statement ends the run with an IOException, and the remaining tables are not attempted.
 */
package de.dalsavik.jtrak.persistence.dz;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CreateTablesDZ {

    /**
     * Each table has a pair of static fields: the DDL text and the statement prepared from it.
     * Both are shared by every caller and stay set after createTables returns, though by then the
     * statements are closed.
     */
    private static String ivPreparedSQL_profile = null;

    private static PreparedStatement ivPS_profile = null;
    

    private static String ivPreparedSQL_tauchgang = null;

    private static PreparedStatement ivPS_tauchgang = null;
    
    private static String ivPreparedSQL_partner = null;

    private static PreparedStatement ivPS_partner = null;
    
    private static String ivPreparedSQL_partner_tauchgang = null;

    private static PreparedStatement ivPS_partner_tauchgang = null;
    

    private static String ivPreparedSQL_activations = null;

    private static PreparedStatement ivPS_activations = null;
    

    private static String ivPreparedSQL_types = null;

    private static PreparedStatement ivPS_types = null;
    

    private static String ivPreparedSQL_activationdive = null;

    private static PreparedStatement ivPS_activationdive = null;
    

    private static String ivPreparedSQL_typedive = null;

    private static PreparedStatement ivPS_typedive = null;
    

    private static String ivPreparedSQL_jtrak_settings = null;

    private static PreparedStatement ivPS_jtrak_settings = null;

    

    /**
     * Needs a database that has none of these tables yet, because each statement is a plain CREATE
     * TABLE with no existence check, so a table that already exists makes the call fail. All nine
     * statements are prepared before any is executed; if prepareStatement throws partway, the
     * finally block still closes the ones already prepared.
     */
    public static void createTables(DBBrokerConnection pvConn) throws Exception{
        try {

        //ProfileTable
        //----------------------------------------------------

        ivPreparedSQL_profile = "CREATE TABLE PROFILE ("+
                "PROFILE_ID       TIMESTAMP PRIMARY KEY, "+
                "PROFILE_NAME     VARCHAR)";

        // PROFILE is keyed by a TIMESTAMP, and every profile reference column in the other tables
        // is a TIMESTAMP pointing at it, so a change to this key type has to be matched in those
        // columns.
        ivPS_profile = pvConn.prepareStatement( ivPreparedSQL_profile );

        //TauchgangTable
        //----------------------------------------------------
        
        ivPreparedSQL_tauchgang = "CREATE TABLE TAUCHGANG ("+
                "TAUCHGANG_ID       TIMESTAMP PRIMARY KEY, "+
                "TAUCHGANG_PROFILE_REF       TIMESTAMP, "+
                "TAUCHGANG_DATE     BIGINT, "+
                "TAUCHGANG_TIEFE     BINARY, "+
                "TAUCHGANG_TEMPERATURE     BINARY, "+
                "TAUCHGANG_ALARMS_ATT     BINARY, "+
                "TAUCHGANG_DEVICE_ID     BIGINT, " +
                "TAUCHGANG_ORT     VARCHAR, " +
                "TAUCHGANG_WARNINGS     TINYINT, " +
                "TAUCHGANG_MB_LEVEL     INT, " +
                "TAUCHGANG_MAXIMAL_DEPTH     INT, " +
                "TAUCHGANG_DIVE_TIME     INT, " +
                "TAUCHGANG_MIN_TEMP     INT, " +
                "TAUCHGANG_O2_MIXTURE     INT, " +
                "TAUCHGANG_INTERVAL     INT, " +
                "TAUCHGANG_CNS_AFTER     INT, " +
                "TAUCHGANG_ALTITUDE     INT, " +
                "TAUCHGANG_PPO2_LIMIT     INT, " +
                "TAUCHGANG_DEPTH_LIMIT     INT, " +
                "TAUCHGANG_DECO_TEMPERATURE     INT, " +
                "TAUCHGANG_DESAT_BEFORE     INT, " +
                "TAUCHGANG_NOFLY_BEFORE     INT, " +
                "TAUCHGANG_SETTINGS     SMALLINT, " +
                "TAUCHGANG_COMMENTS     VARCHAR, " +
                "TAUCHGANG_TANK_PRESSURE     BINARY, " +
                "TAUCHGANG_RBT     BINARY, " +
                "TANK_START     INT, " +
                "TANK_END     INT, " +
                "TANK_WARNING     INT, " +
                "TANK_RESERVE     INT, " +
                "WORK_SENSITIVITY     INT, " +
                "DEVICE_TYPE     TINYINT, " +
                "TANK_VOLUME     INT, " +
                "COUNTRY     VARCHAR, " +
                "WEATHER     VARCHAR, " +
                "SUITE     VARCHAR, " +
                "SUITE_WEIGHT     INT, " +
                "AIR_TEMP     INT, " +
                "VISIBILITY     INT, " +
                "DIVE_MAXTEMP     INT, " +
                "DIVE_BOTTLE     VARCHAR, " +
                "DIVE_IMPORT     TINYINT, " +
                "TIME_ZONE     VARCHAR, " +
                "TIME_OFFSET     BIGINT, " +
                "ALARMS_Z     BINARY, " +
                "TANK_2_START     INT, " +
                "TANK_D_START     INT, " +
                "TANK_2_END     INT, " +
                "TANK_D_END     INT, " +
                "DIVE_BOTTLE_2     VARCHAR, " +
                "DIVE_BOTTLE_D     VARCHAR, " +
                "TANK_2_VOLUME     INT, " +
                "TANK_D_VOLUME     INT, " +
                "O2_MIXTURE_2     INT, " +
                "O2_MIXTURE_D     INT, " +
                "TAUCHGANG_RAW_DATA\t\tVARCHAR, " +
                "TAUCHGANG_RAW_DATA2\t\tVARBINARY, " +
                "VOTE\t\tINTEGER, " +
                "GPS_X\t\tDOUBLE, " +
                "GPS_Y\t\tDOUBLE, " +
                "FOREIGN KEY (TAUCHGANG_PROFILE_REF) REFERENCES PROFILE(PROFILE_ID))";
        
        // TAUCHGANG ties each row to a profile through TAUCHGANG_PROFILE_REF, so its foreign key
        // needs PROFILE to exist when this statement runs. Adding or renaming a column here only
        // affects newly created databases, since this code never alters an existing table.
        ivPS_tauchgang = pvConn.prepareStatement( ivPreparedSQL_tauchgang );
                

        //PartnerTable
        //----------------------------------------------------
        
        ivPreparedSQL_partner = "CREATE TABLE PARTNER ("+
                "PARTNER_ID       TIMESTAMP PRIMARY KEY, "+
                "PARTNER_PROFILE_REF       TIMESTAMP, "+
                "PARTNER_NAME     VARCHAR, " +
                "PARTNER_VORNAME     VARCHAR, " +
                "PARTNER_TEL     VARCHAR, " +
                "PARTNER_EMAIL     VARCHAR, " +
                "FOREIGN KEY (PARTNER_PROFILE_REF) REFERENCES PROFILE(PROFILE_ID))";
        
        // PARTNER rows also belong to a profile through PARTNER_PROFILE_REF, so this statement
        // must run after PROFILE.
        ivPS_partner  = pvConn.prepareStatement( ivPreparedSQL_partner );
                

        //PartnerTauchgangTable
        //----------------------------------------------------
        
        ivPreparedSQL_partner_tauchgang = "CREATE TABLE PARTNER_TAUCHGANG ("+
                "PARTNER_REF       TIMESTAMP, "+
                "TAUHGANG_REF       TIMESTAMP, " +
                "PRIMARY KEY(PARTNER_REF, TAUHGANG_REF), "+
                "FOREIGN KEY (PARTNER_REF) REFERENCES PARTNER(PARTNER_ID), "+
                "FOREIGN KEY (TAUHGANG_REF) REFERENCES TAUCHGANG(TAUCHGANG_ID))";
        
        // The composite primary key on PARTNER_REF and TAUHGANG_REF lets one partner link to many
        // TAUCHGANG rows and one TAUCHGANG row to many partners, but it rejects the same pair
        // twice. Both foreign keys need PARTNER and TAUCHGANG to be created first, and queries
        // must use the column name TAUHGANG_REF exactly as written.
        ivPS_partner_tauchgang = pvConn.prepareStatement( ivPreparedSQL_partner_tauchgang );
                
        
        //src table activations
        //----------------------------------------------------

        ivPreparedSQL_activations = "CREATE TABLE TABLE_ACTIVATIONS ("+
                "ACTIVATION_ID       TIMESTAMP PRIMARY KEY, "+
                "PROFILE_REF       TIMESTAMP, "+
                "ACTIVATION_VALUE       VARCHAR, "+
                "FOREIGN KEY (PROFILE_REF) REFERENCES PROFILE(PROFILE_ID))";

        // TABLE_ACTIVATIONS and TABLE_TYPES below share one shape: a TIMESTAMP id, a reference to
        // PROFILE and a single VARCHAR value, so both depend only on PROFILE.
        ivPS_activations  = pvConn.prepareStatement( ivPreparedSQL_activations );
                

        //src table types
        //----------------------------------------------------

        ivPreparedSQL_types = "CREATE TABLE TABLE_TYPES ("+
                "TYPE_ID       TIMESTAMP PRIMARY KEY, "+
                "PROFILE_REF       TIMESTAMP, "+
                "TYPE_VALUE       VARCHAR, "+
                "FOREIGN KEY (PROFILE_REF) REFERENCES PROFILE(PROFILE_ID))";

        ivPS_types  = pvConn.prepareStatement( ivPreparedSQL_types );
                
        
        //ActivationDive-Table
        //----------------------------------------------------
        
        ivPreparedSQL_activationdive = "CREATE TABLE TABLE_ACTIVATIONDIVE ("+
                "ACTIVATIONDIVE_ACTIVATION_REF       TIMESTAMP, "+
                "ACTIVATIONDIVE_DIVE_REF       TIMESTAMP, " +
                "PRIMARY KEY(ACTIVATIONDIVE_ACTIVATION_REF, ACTIVATIONDIVE_DIVE_REF), "+
                "FOREIGN KEY (ACTIVATIONDIVE_ACTIVATION_REF) REFERENCES TABLE_ACTIVATIONS(ACTIVATION_ID), "+
                "FOREIGN KEY (ACTIVATIONDIVE_DIVE_REF) REFERENCES TAUCHGANG(TAUCHGANG_ID))";
        
        // Link table between TABLE_ACTIVATIONS and TAUCHGANG, keyed on the pair so each
        // combination can appear only once.
        ivPS_activationdive = pvConn.prepareStatement( ivPreparedSQL_activationdive );
                
        
        //TypeDive-Table
        //----------------------------------------------------
        
        ivPreparedSQL_typedive = "CREATE TABLE TABLE_TYPEDIVE ("+
                "TYPEDIVE_TYPE_REF       TIMESTAMP, "+
                "TYPEDIVE_DIVE_REF       TIMESTAMP, " +
                "PRIMARY KEY(TYPEDIVE_TYPE_REF, TYPEDIVE_DIVE_REF), "+
                "FOREIGN KEY (TYPEDIVE_TYPE_REF) REFERENCES TABLE_TYPES(TYPE_ID), "+
                "FOREIGN KEY (TYPEDIVE_DIVE_REF) REFERENCES TAUCHGANG(TAUCHGANG_ID))";
        
        // Same pattern as TABLE_ACTIVATIONDIVE, linking TABLE_TYPES to TAUCHGANG with a pair key
        // and two foreign keys.
        ivPS_typedive = pvConn.prepareStatement( ivPreparedSQL_typedive );
                
        
        //Settings-Table
        //----------------------------------------------------

        ivPreparedSQL_jtrak_settings = "CREATE TABLE TABLE_JTRAK_SETTINGS ("+
                "KEY       VARCHAR, "+
                "VALUE       VARCHAR)";

        // TABLE_JTRAK_SETTINGS has no primary or foreign key, so it can be created in any
        // position, and the database itself does not stop two rows with the same KEY.
        ivPS_jtrak_settings  = pvConn.prepareStatement( ivPreparedSQL_jtrak_settings );
                

        

        // Reached only once all nine statements are prepared, so execute never sees a null field
        // when called from here.
        execute();
        } finally {
            // Runs whether execute succeeded or threw, so a failed schema build does not leave
            // statements open on the shared connection; an exception from execute still propagates
            // after this.
            closeStatements();
        }
    }

    /**
     * Collects the field values at call time. A null entry is a statement that was never prepared
     * because an earlier prepareStatement threw, and it is skipped. A close failure is swallowed
     * per statement so the loop still reaches the rest, and the fields keep pointing at the closed
     * statements.
     */
    private static void closeStatements() {
        PreparedStatement[] lvStatements = { ivPS_profile, ivPS_tauchgang, ivPS_partner,
                ivPS_partner_tauchgang, ivPS_activations, ivPS_types, ivPS_activationdive,
                ivPS_typedive, ivPS_jtrak_settings };
        for (PreparedStatement lvPS : lvStatements) {
            if (lvPS != null) {
                try {
                    lvPS.close();
                } catch (SQLException e) {
                    // ignore, closing is best effort
                }
            }
        }
    }

    /**
     * Relies on createTables having filled every statement field first. Called on its own before
     * that, the first null field raises a NullPointerException, and after createTables returns the
     * statements are already closed. Each step turns an SQLException into a console message and a
     * new IOException without the original cause, so the driver's reason is not passed on and the
     * later tables are not created. Tables made by earlier steps are not removed here.
     */
    public static void execute() throws Exception{
        try {
            ivPS_profile.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Profile-Tabelle erzeugen fehlgeschlagen");
            throw new IOException();
        }               
        
        try {
            ivPS_tauchgang.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Tauchgang-Tabelle erzeugen fehlgeschlagen");
            throw new IOException();
        }
        
        try {
            ivPS_partner.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Partner-Tabelle erzeugen fehlgeschlagen");
            throw new IOException();
        }
              
        try {
            ivPS_partner_tauchgang.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Partner-Tauchgang-Tabelle erzeugen fehlgeschlagen");
            throw new IOException();
        }

        try {
            ivPS_activations.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Activation-Tabelle erzeugen fehlgeschlagen");
            throw new IOException();
        }
        
        try {
            ivPS_types.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Type-Tabelle erzeugen fehlgeschlagen");
            throw new IOException();
        }
        
        try {
            // TABLE_TYPEDIVE runs before TABLE_ACTIVATIONDIVE, the reverse of their preparation
            // order. That works because each needs only TABLE_TYPES or TABLE_ACTIVATIONS plus
            // TAUCHGANG, all created already, and neither link table refers to the other.
            ivPS_typedive.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Type-Dive-Tabelle erzeugen fehlgeschlagen");
            throw new IOException();
        }
        
        try {
            ivPS_activationdive.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Act-Dive-Tabelle erzeugen fehlgeschlagen");
            throw new IOException();
        }
        
        try {
            ivPS_jtrak_settings.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Settings-Tabelle erzeugen fehlgeschlagen");
            throw new IOException();
        }
    }

}
