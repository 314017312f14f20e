package com.norrerel.kapark.settings;

import com.norrerel.kapark.exception.ReadUserSettingsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.microedition.xlet.XletContext;

/**
 * Application settings are, by default, fed from default settings; these
 * values are hardcoded here in default values.
 *
 * A settings.properties file allows to load and change settings at application
 * startup from the Xlet home directory, so settings can be changed without
 * re-building/re-deploying the whole application.
 */
public abstract class Settings
{
  // Default application settings
  private static final Map<String, String> settings = new HashMap<String, String>();

  // Key of the name of the stored user settings file
  private static final String USER_SETTINGS_FILE_URI = "kapark.userSettingsFileURI";

  // Key of the location on the web where the folder for Yahoo! ODT files can be retrieved
  public static final String YAHOO_ODT_FOLDER_URL = "kapark.yahooODTFolderURL";

  // Keys of the size of the Lilliput window
  public static final String LILLIPUT_FRAME_WIDTH = "kapark.lilliputFrameWidth";
  public static final String LILLIPUT_FRAME_HEIGHT = "kapark.lilliputFrameHeight";

  // Key of the path to the locally stored parking lots DB
  public static final String PARKING_LOTS_DB_XML = "kapark.parkingLotsDBXML";

  private static final String YAHOO_ODT_FOLDER_URL_DEF_VALUE = "http://www.parkdemo.example/misc/ParkingLotDemo";
  private static final String LILLIPUT_FRAME_WIDTH_DEF_VALUE = "720";
  private static final String LILLIPUT_FRAME_HEIGHT_DEF_VALUE = "480";
  private static final String KAPARK_USER_SETTINGS_FILE_URI_DEF_VALUE = "settings.properties";
  private static final String KAPARK_PARKING_LOTS_DB_DIR_DEF_VALUE = "com/norrerel/kapark/parkingLotsDB/";
  private static final String PARKING_LOTS_DB_XML_DEF_VALUE = KAPARK_PARKING_LOTS_DB_DIR_DEF_VALUE + "parkingLotsDB.xml";

  static
  {
    // default values
    settings.put(USER_SETTINGS_FILE_URI, KAPARK_USER_SETTINGS_FILE_URI_DEF_VALUE);
    settings.put(YAHOO_ODT_FOLDER_URL, YAHOO_ODT_FOLDER_URL_DEF_VALUE);
    settings.put(LILLIPUT_FRAME_WIDTH, LILLIPUT_FRAME_WIDTH_DEF_VALUE);
    settings.put(LILLIPUT_FRAME_HEIGHT, LILLIPUT_FRAME_HEIGHT_DEF_VALUE);
    settings.put(PARKING_LOTS_DB_XML, PARKING_LOTS_DB_XML_DEF_VALUE);
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Reads the settings from the given .properties file and sets them.
   *
   * @param xletContext
   * @throws ReadUserSettingsException
   */
  public static void loadUserSettings(final XletContext xletContext) throws ReadUserSettingsException
  {
    // create the user settings properties
    final Properties userProperties = new Properties();

    FileInputStream userSettingsPropertiesFileStream = null;

    try
    {
      try
      {
        // open the user settings properties.
        userSettingsPropertiesFileStream = openUserSettingsFile(xletContext);

        // load the properties from the file.
        userProperties.load(userSettingsPropertiesFileStream);

        // read the settings from the properties file
        readUserSettings(userProperties);
      }
      finally
      {
        if (userSettingsPropertiesFileStream != null)
        {
          userSettingsPropertiesFileStream.close();
        }
      }
    }
    catch (final IOException ioEx)
    {
      // pack-up the IOException into a more readable exception
      final ReadUserSettingsException rusEx = new ReadUserSettingsException("Cannot read user settings file: "
                                 + ioEx.getMessage() + "\nCheck settings.properties in the data directory.");
      rusEx.initCause(ioEx);
      throw rusEx;
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Opens the settings properties file contained in the Xlet datadir (XLET_HOME property).
   *
   * @param xletContext
   * @throws IOException
   */
  private static FileInputStream openUserSettingsFile(final XletContext xletContext) throws IOException
  {
    // get the path of the Xlet data directory.
    final String xletDataDirUrl = ((File) xletContext.getXletProperty("javax.microedition.xlet.home")).getAbsolutePath();

    // create a new file representing the settings.properties file.
    final File userSettingsPropertiesFile = new File(xletDataDirUrl + File.separator + KAPARK_USER_SETTINGS_FILE_URI_DEF_VALUE);

    // write the new file on the file system.
    userSettingsPropertiesFile.createNewFile();

    // open the created file.
    final FileInputStream userSettingsPropertiesFileStream = new FileInputStream(userSettingsPropertiesFile);

    return userSettingsPropertiesFileStream;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Sets the application settings as per the settings of the properties given.
   *
   * @param userProperties
   */
  private static void readUserSettings(final Properties userProperties)
  {
    final Iterator<Object> propsIterator = userProperties.keySet().iterator();
    while (propsIterator.hasNext())
    {
      final String key = (String) propsIterator.next();
      settings.put(key, userProperties.getProperty(key));
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  public static String getSettingValue(final String settingName)
  {
    return settings.get(settingName);
  }

  //////////////////////////////////////////////////////////////////////////////

  public static void setSettingValue(final String settingName, final String settingValue)
  {
    settings.put(settingName, settingValue);
  }

  //////////////////////////////////////////////////////////////////////////////

}
