package me.pelmelix.regionforsale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the plugin's YAML configs in memory: general.yml and config.yml, each backed by an
 * internal default from the jar, plus three files per world under worlds/<name>/. Any of these
 * files missing from the data folder is created from a jar resource on load.
 */
public class ConfigHandler {
  private RegionForSale plugin;
  private OutputHandler logger;

  private YamlConfiguration default_generalConfig = new YamlConfiguration();
  private File generalConfigFile;
  private YamlConfiguration generalConfig = new YamlConfiguration();

  private File mainConfigFile;
  private YamlConfiguration mainConfig = new YamlConfiguration();
  private YamlConfiguration defaultMainConfig = new YamlConfiguration();

  private HashMap<World,WorldConfigs> worldConfigs = new HashMap<World,WorldConfigs>();



  public ConfigHandler(RegionForSale plugin) {
    this.plugin = plugin;
    // The output handler is fetched once here, so the plugin must have created it before this
    // handler is built.
    this.logger = plugin.getOutputHandler();
  }



  /**
   * Loads all config-files into memory (uses 'loadDefaultYamls()')
   */
  public void load() {
    // Load the default configs from the jar ('resource' folder)
    loadDefaultYamls();

    // Load the general config
    this.generalConfigFile = newFile("", "general.yml", "general.yml");
    loadYaml(this.generalConfigFile, this.generalConfig);

    // Load / create the main config for this plugin
    this.mainConfigFile = newFile("", "config.yml", "config.yml");
    loadYaml(this.mainConfigFile, this.mainConfig);

    // Load the configs for all currently existing worlds
    List<World> worlds = plugin.getServer().getWorlds();
    for (World world : worlds) {
      loadConfigsForWorld(world);
    }
    
    // Must run after general.yml is loaded, because the language file name is read from it through
    // getGeneralConfigString("language").
    loadStringsToOutputHandler();
  }



  /**
   * Writes/Saves the data in memory in the config-files.<br />
   * Should be run regularly (and when the plugin/server is disabled).
   */
  public void save() {
    logger.outputToConsole(Level.FINE, "Saving files..");
    // Only the parent-regions and regions files are written; the general, main and per-world
    // config files are only read. An IOException is printed and the loop goes on with the next
    // world.
    for (WorldConfigs cfg :  this.worldConfigs.values()) {
      try {
        // The indent is set before each save so the files are written with four-space nesting.
        cfg.getParentRegionsConfig().options().indent(4);
        cfg.getParentRegionsConfig().save(cfg.getParentRegionsFile());

        cfg.getRegionsConfig().options().indent(4);
        cfg.getRegionsConfig().save(cfg.getRegionsFile());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }



  /**
   * Loads all default text resources (internal default configs) into MemoryConfiguration's.<br />
   * Will output an error to the console if a default resource is missing.
   */
  private void loadDefaultYamls() {
    // general.yml
    loadDefaultYaml("general.yml", this.default_generalConfig);
    // Defaults must be in place before load() goes on, since the language lookup already goes
    // through the fallback getters.
    loadDefaultYaml("config.yml", this.defaultMainConfig);
  }



  /**
   * Loads a default text resource (internal default config) into the config-variable.<br />
   * Will output an error to the console if the resource is missing.
   * @param path Path/filename of the file
   * @param config The config variable which the default configuration will be loaded into
   */
  private void loadDefaultYaml(String path, FileConfiguration config) {
    try {
      // With no leading slash the name resolves relative to this class's package, i.e.
      // me/pelmelix/regionforsale/resources/ inside the jar.
      InputStream in = getClass().getResourceAsStream("resources/" + path);
      config.load(in);
      in.close();
    } catch (IllegalArgumentException e) {
      // A missing resource gives a null stream, and this catch is where that case is reported as
      // not found.
      logger.outputToConsole(Level.SEVERE, "Recource File \"" + path + "\" not found!");
    } catch (InvalidConfigurationException e) {
      logger.outputToConsole(Level.SEVERE, "Resource file " + path + " is not a valid Configuration!");
    } catch (IOException e) {
      logger.outputToConsole("-------------------- RegionForSale IOException ---------------------");
      e.printStackTrace();
    } catch (Exception e) {
      logger.outputToConsole("-------------------- RegionForSale Exception ---------------------");
      e.printStackTrace();
    }
  }



  /**
   * Loads/Updates all user-editable plugin's strings into the OutputHandler.
   */
  private void loadStringsToOutputHandler() {
    FileConfiguration default_languageConfig = new YamlConfiguration();
    FileConfiguration languageConfig = new YamlConfiguration();
    HashMap<String,String> outputStrings = new HashMap<String,String>();
    // Load the default config from the jar ('resource' folder)
    loadDefaultYaml("language_en.yml", default_languageConfig);
    // Load the selected language file from the plugins folder
    File languageConfigFile = newFile("languages/", getGeneralConfigString("language") + ".yml", "language_en.yml");
    loadYaml(languageConfigFile, languageConfig);

    // Store the values in a hashmap
    Iterator<String> keys = default_languageConfig.getKeys(false).iterator();
    String key = null;
    int overridesCounter = 0;
    // Iterate through the default config and replace the default values with the
    // user's values if they're set and are the right type. If not - use default config val.
    while (keys.hasNext()) {
      key = keys.next();
      if (languageConfig.isSet(key) && languageConfig.isString(key)) {
        outputStrings.put(key, OutputHandler.replaceColorCodes(languageConfig.getString(key)));
        overridesCounter++;
      } else {
        // The value isn't set (or is the wrong type), fall back to default
        logger.outputToConsole("The property \"" + key + "\" in the language-file isn't set or is of the wrong type. Using the default value.");
        if (default_languageConfig.isSet(key) && default_languageConfig.isString(key)) {
          outputStrings.put(key, OutputHandler.replaceColorCodes(default_languageConfig.getString(key)));
        } else {
          logger.outputToConsole(Level.SEVERE, "The value of \"" + key + "\" in the default language-file (internal) is not a String!");
        }
        continue;
      }
    }
    // Push the hashmap into the OutputHandler
    logger.setOutputStrings(outputStrings);
    // Logged as user-overridden keys over total loaded, e.g. "( 30 / 42 )" when 12 keys came from
    // the defaults. A key valid in neither file gets no entry, so the total can be below the
    // default key count.
    logger.outputToConsole(Level.FINE, "Loaded strings to OutputHandler ( " + overridesCounter + " / " + outputStrings.size() + " )");
  }



  /**
   * Loads the configs in one specified world.<br />
   * 
   * @param world The world to load data from / create the config files for
   */
  public void loadConfigsForWorld(World world) {
    String worldname = world.getName();
    File worldFile = newFile("worlds/" + worldname + "/", "config.yml", "config_world.yml");
    YamlConfiguration worldConfig = new YamlConfiguration();
    loadYaml(worldFile, worldConfig);
    File parentsFile = newFile("worlds/" + worldname + "/", "parent-regions.yml", "empty.yml");
    YamlConfiguration parentsConfig = new YamlConfiguration();
    loadYaml(parentsFile, parentsConfig);
    File regionsFile = newFile("worlds/" + worldname + "/", "regions.yml", "empty.yml");
    YamlConfiguration regionsConfig = new YamlConfiguration();
    loadYaml(regionsFile, regionsConfig);

    WorldConfigs data = new WorldConfigs(worldConfig, parentsConfig, regionsConfig, parentsFile, regionsFile);
    // Replaces any earlier entry for this world, so loading a world again drops its unsaved
    // in-memory data.
    this.worldConfigs.put(world, data);
    logger.outputToConsole(Level.FINE, "Loaded configurations for world \"" + worldname + "\"");
  }



  /**
   * Returns one world's stored configurations as a WorldConfigs-object.
   * @param world
   * @return 
   */
  public WorldConfigs getWorldConfigs(World world) {
    // Returns null for a world whose configs were never loaded.
    return this.worldConfigs.get(world);
  }



  /**
   * Returns an Integer-config-value from the general config file.<br />
   * If the config-property doesn't exist or is of the wrong type, it will fall
   * back and return the default value. If the default value doesn't exist (or is
   * of the wrong type), an error is printed to the console and the value 0
   * is returned.
   * @param path
   * @return 
   */
  public int getGeneralConfigInt(String path) {
    // The fallback order is user value, then internal default, then 0. The console message is
    // printed on every call that falls back, not just once.
    if (generalConfig.isSet(path) && generalConfig.isInt(path)) {
      return generalConfig.getInt(path);
    } else {
      logger.outputToConsole("The property \"" + path + "\" in the general.yml isn't set or is of the wrong type. Using the default value.");
      if (default_generalConfig.isSet(path) && default_generalConfig.isInt(path)) {
        return default_generalConfig.getInt(path);
      } else {
        // The default value is not set/is of the wrong type.
        // TODO: This should never happen and when errors like these happen, bad things can happen
        logger.outputToConsole(Level.SEVERE, "The property \"" + path + "\" in the default general.yml isn't set or is of the wrong type!");
        return 0;
      }
    }
  }



  /**
   * Returns a Boolean-configuration-value from the general config file.<br />
   * If the config-property doesn't exist or is of the wrong type, it will fall
   * back and return the default value. If the default value doesn't exist (or is
   * of the wrong type), an error is printed to the console and the value false
   * is returned.
   * @param path
   * @return 
   */
  public boolean getGeneralConfigBoolean(String path) {
    if (generalConfig.isSet(path) && generalConfig.isBoolean(path)) {
      return generalConfig.getBoolean(path);
    } else {
      logger.outputToConsole("The property \"" + path + "\" in the general.yml isn't set or is of the wrong type. Using the default value.");
      if (default_generalConfig.isSet(path) && default_generalConfig.isBoolean(path)) {
        return default_generalConfig.getBoolean(path);
      } else {
        // The default value is not set/is of the wrong type.
        // TODO: This should never happen and when errors like these happen, bad things can happen
        logger.outputToConsole(Level.SEVERE, "The property \"" + path + "\" in the default general.yml isn't set or is of the wrong type!");
        return false;
      }
    }
  }



  /**
   * Returns a String-config-value from the general config file.<br />
   * If the config-property doesn't exist or is of the wrong type, it will fall
   * back and return the default value. If the default value doesn't exist (or is
   * of the wrong type), an error is printed to the console and the value "ERROR"
   * is returned.
   * @param path
   * @return 
   */
  public String getGeneralConfigString(String path) {
    if (generalConfig.isSet(path) && generalConfig.isString(path)) {
      return generalConfig.getString(path);
    } else {
      logger.outputToConsole("The property \"" + path + "\" in the general.yml isn't set or is of the wrong type. Using the default value.");
      if (default_generalConfig.isSet(path) && default_generalConfig.isString(path)) {
        return default_generalConfig.getString(path);
      } else {
        // The default value is not set/is of the wrong type.
        // TODO: This should never happen and when errors like these happen, bad things can happen
        logger.outputToConsole(Level.SEVERE, "The property \"" + path + "\" in the default general.yml isn't set or is of the wrong type!");
        // Callers get the literal "ERROR" rather than null, e.g. a language file named ERROR.yml
        // when "language" has no valid value in either file.
        return "ERROR";
      }
    }
  }



  /**
   * Returns the main config (config.yml) as a FileConfiguration.<br />
   * @return 
   */
  public FileConfiguration getMainConfig() {
    return this.mainConfig;
  }



  /**
   * Returns the main config's Integer value (if it's Integer) else returns the default value.
   * @param path
   * @return 
   */
  public int getMainConfigInt(String path) {
    if (this.mainConfig.isSet(path) && this.mainConfig.isInt(path)) {
      return this.mainConfig.getInt(path);
    }
    // The property isn't set or is of the wrong type: use the default value
    logger.outputToConsole("The property \"" + path + "\" in the config.yml isn't set or is of the wrong type. Using the default value.");
    // The default is read without a type check, so a key missing from the internal config.yml
    // yields 0 here. The other main-config getters likewise yield false or null.
    return this.defaultMainConfig.getInt(path);
  }
  
  
  
  /**
   * Returns the main config's Double value (if it's Integer/Double) else returns the default value.
   * @param path
   * @return 
   */
  public double getMainConfigDouble(String path) {
    // A whole number such as 5 in config.yml is accepted and returned as 5.0.
    if (this.mainConfig.isSet(path) && (this.mainConfig.isInt(path) || this.mainConfig.isDouble(path))) {
      return this.mainConfig.getDouble(path);
    }
    // The property isn't set or is of the wrong type: use the default value
    logger.outputToConsole("The property \"" + path + "\" in the config.yml isn't set or is of the wrong type. Using the default value.");
    return this.defaultMainConfig.getDouble(path);
  }



  /**
   * Returns the main config's String value (if it's String) else returns the default value.
   * @param path
   * @return 
   */
  public String getMainConfigString(String path) {
    if (this.mainConfig.isSet(path) && this.mainConfig.isString(path)) {
      return this.mainConfig.getString(path);
    } else {
      // The property isn't set or is of the wrong type: use the default value
      logger.outputToConsole("The property \"" + path + "\" in the config.yml isn't set or is of the wrong type. Using the default value.");
      return this.defaultMainConfig.getString(path);
    }
  }



  /**
   * Returns the main config's Boolean value (if it's Boolean) else returns the default value.
   * @param path
   * @return 
   */
  public boolean getMainConfigBoolean(String path) {
    if (this.mainConfig.isSet(path) && this.mainConfig.isBoolean(path)) {
      return this.mainConfig.getBoolean(path);
    }
    // The property isn't set or is of the wrong type: use the default value
    logger.outputToConsole("The property \"" + path + "\" in the config.yml isn't set or is of the wrong type. Using the default value.");
    return this.defaultMainConfig.getBoolean(path);
  }



  /**
   * Loads a Yaml-file from the server into the config-variable.<br />
   * Will output an error to the console if the file is ill-formed or otherwise gives an exception.<br />
   * This is considered a critical error! The plugin will be disabled if this error happens!
   * @param file The file to load
   * @param config The config-variable to load the yaml into
   */
  private void loadYaml(File file, FileConfiguration config) {
    try {
      config.load(file);
      // Returning here is the only way to keep the plugin enabled; every catch below falls through
      // to disablePlugin. Callers carry on with the config as it stands after the failed load.
      return;
    } catch (FileNotFoundException e) {
      logger.outputToConsole(Level.SEVERE, "File " + file.getPath() + file.getName() + " cannot be opened!");
    } catch (IOException e) {
      logger.outputToConsole(Level.SEVERE, "File " + file.getPath() + file.getName() + " cannot be read!");
    } catch (InvalidConfigurationException e) {
      logger.outputToConsole(Level.SEVERE, "File " + file.getPath() + " is not a valid Configuration!");
    } catch (IllegalArgumentException e) {
      logger.outputToConsole(Level.SEVERE, "Cannot load Yaml - File is null");
    }
    // The plugin is disabled if this error occurs
    plugin.getServer().getPluginManager().disablePlugin(plugin);
  }



  /**
   * Checks if a config file exists and creates it from a default resource file.<br />
   * Returns the file in either case.
   * @param path Path to the file (excluding filename). Typically ends with '/'
   * @param filename Name of the file
   * @param pathToResource Path to be opened in the jar (resources/-folder). Typically just filename
   * @return 
   */
  private File newFile(String path, String filename, String pathToResource) {
    File theFile = new File(plugin.getDataFolder() + "/" + path, filename);
    // Existing files are never overwritten. Only a missing file is created, from a resource whose
    // name can differ from the file on disk.
    if (!theFile.exists()) {
      // Create the file
      theFile.getParentFile().mkdirs();
      createFileFromResource(pathToResource, theFile);
      logger.outputToConsole("File " + path + filename + " not found - created.");
    }
    return theFile;
  }



  /**
   * Creates a file and copies it from a resource file.
   * @param path
   * @param file 
   */
  private void createFileFromResource(String path, File file) {
  try{
    InputStream in = this.getClass().getResourceAsStream("resources/" + path);
    OutputStream out = new FileOutputStream(file); 
    byte[] buf = new byte[1024];
    int len;
    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
    while((len = in.read(buf)) > 0){
    out.write(buf,0,len);
    }
    out.close();
    in.close();
  } catch(Exception e) {
    e.printStackTrace();
  }
  }



  /**
   * Clears the specified FileConfiguration of all its data.
   * @param cfg The config to clear
   */
  public static void clearFileConfiguration(FileConfiguration cfg) {
    if (cfg == null) {
      return;
    }
    Iterator<String> it = cfg.getKeys(false).iterator();
    String key;
    while (it.hasNext()) {
      key = it.next();
      // Setting a top-level key to null removes it with everything nested under it, so top-level
      // keys are enough. A null config is a no-op.
      cfg.set(key, null);
    }
  }



  /**
   * Returns null if the value doesn't exist or is of the wrong data type
   * @param cfg
   * @param path
   * @return 
   */
  public static Integer getInt(ConfigurationSection cfg, String path) {
    if (cfg.isSet(path) && cfg.isInt(path)) {
      return cfg.getInt(path);
    } else {
      // The value is not set/is of the wrong type.
      return null;
    }
  }



  /**
   * Returns null if the value doesn't exist or is of the wrong data type
   * @param cfg
   * @param path
   * @return 
   */
  public static Boolean getBoolean(ConfigurationSection cfg, String path) {
    if (cfg.isSet(path) && cfg.isBoolean(path)) {
      return cfg.getBoolean(path);
    } else {
      // The value is not set/is of the wrong type.
      return null;
    }
  }



  /**
   * Returns null if the value doesn't exist or is of the wrong data type
   * @param cfg
   * @param path
   * @return 
   */
  public static String getString(ConfigurationSection cfg, String path) {
    if (cfg.isSet(path) && cfg.isString(path)) {
      return cfg.getString(path);
    } else {
      // The value is not set/is of the wrong type.
      return null;
    }
  }



  /**
   * Returns null if the value doesn't exist or is of the wrong data type
   * @param cfg
   * @param path
   * @return 
   */
  public static Long getLong(ConfigurationSection cfg, String path) {
    // Small whole numbers are read back from YAML as Integer, not Long, so isLong alone would
    // reject them; a stored 100 is returned here as 100L.
    if (cfg.isSet(path) && (cfg.isLong(path) || cfg.isInt(path))) {
      return cfg.getLong(path);
    } else {
      // The value is not set/is of the wrong type.
      return null;
    }
  }



  /**
   * Returns null if the value doesn't exist or is of the wrong data type
   * @param cfg
   * @param path
   * @return 
   */
  public static Double getDouble(ConfigurationSection cfg, String path) {
    // A whole number such as 5 is stored as an Integer; accepting it returns 5.0 instead of null.
    if (cfg.isSet(path) && (cfg.isDouble(path) || cfg.isInt(path))) {
      return cfg.getDouble(path);
    } else {
      // The value is not set/is of the wrong type.
      return null;
    }
  }



  /**
   * Returns the unix time stored in 'last_online.dat' by setLastOnline() and deletes the file.<br />
   * Will return '0' (unix epoch) if the file doesn't exist or holds an invalid value.
   * @return 
   */
  public long getLastOnline() {
    File file = new File(this.plugin.getDataFolder() + "/data/", "last_online.dat");
    try {
      FileReader fr = new FileReader(file);
      BufferedReader br = new BufferedReader(fr);
      String asString = br.readLine();
      br.close();
      // The file is deleted before parsing, so an invalid value is discarded too, and a second
      // call returns 0 until setLastOnline runs again.
      file.delete();
      try {
        // The stored value is in seconds, matching setLastOnline. A value not strictly earlier
        // than now gives 0: with now at 1500, a stored 1500 returns 0 and a stored 1000 returns
        // 1000. An empty file makes readLine return null, which parseLong rejects, so it lands in
        // the catch below.
        long last = Long.parseLong(asString);
        // Validate the value ('last' cannot be later than now (of course..))
        return (last < (System.currentTimeMillis() / 1000)) ? last : 0;
      } catch (NumberFormatException e) {
        // Invalid text-value in file
        logger.outputToConsole(Level.WARNING, "'data/last_online.dat' contained an invalid value");
        return 0;
      }
    } catch (FileNotFoundException e) {
      // No stored time - return the unix epoch
      return 0;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return 0;
  }



  /**
   * Stores the current unix time in the 'last_online.dat' file.
   */
  public void setLastOnline() {
    File file = new File(this.plugin.getDataFolder() + "/data/", "last_online.dat");
    // The data folder may not exist yet. FileWriter then replaces any earlier content with the
    // current time in seconds.
    file.getParentFile().mkdirs();
    try {
      FileWriter fw;
      file.createNewFile();
      fw = new FileWriter(file);
      fw.write(Long.toString(System.currentTimeMillis() / 1000));
      fw.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }



}
