// Stand-in for the Bukkit API: the base of a plug-in, with its data folder, logger and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Logger logger = Logger.getLogger(getClass().getSimpleName());
    private Server server;
    private File dataFolder;
    private FileConfiguration config;

    // Called by the server that loads the plug-in, before onEnable.
    public final void init(final Server owner, final File folder) {
        this.server = owner;
        this.dataFolder = folder;
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    // Read from config.yml in the data folder on first use; empty while that file is missing.
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration();
            try {
                if (configFile().exists()) {
                    config.load(configFile());
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Cannot load " + configFile(), e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile(), e);
        }
    }

    // Copies config.yml out of the plug-in's jar, only when the data folder has none yet.
    public void saveDefaultConfig() {
        if (configFile().exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            dataFolder.mkdirs();
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        return false;
    }
}
