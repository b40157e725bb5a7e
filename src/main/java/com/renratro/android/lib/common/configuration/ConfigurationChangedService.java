/*
 * Hands configuration changes to registered handlers on the IntentService worker thread, one
 * intent at a time. Each intent carries a serialized map from a setting name to a value array;
 * every entry goes to every handler registered under "ConfigurationChangedHandler", and a failing
 * handler is logged without stopping the others.
 */
package com.renratro.android.lib.common.configuration;

import android.app.IntentService;
import android.content.Intent;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.ConfigurationHandler;
import com.renratro.android.obfuscated.HandlerRegistry;

import java.util.List;
import java.util.Map;

public class ConfigurationChangedService extends IntentService {
    public final Logger logger = LoggerFactory.getLogger(ConfigurationChangedService.class);

    public ConfigurationChangedService() {
        super(ConfigurationChangedService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        @SuppressWarnings("unchecked")
        Map<String, String[]> configurationChanges = (Map<String, String[]>) intent.getSerializableExtra("com.renratro.android.lib.common.intent.configuration.extra.Changes");
        // A missing or empty map returns before the registry is consulted.
        if (configurationChanges == null || configurationChanges.isEmpty()) {
            return;
        }

        List<ConfigurationHandler> handlers = HandlerRegistry.getInstance().getHandlers("ConfigurationChangedHandler");
        // Handlers are looked up once per intent, so handlers added while the loop runs only see
        // later intents.
        if (handlers.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String[]> change : configurationChanges.entrySet()) {
            String name = change.getKey();
            final String[] values = change.getValue();
            for (ConfigurationHandler handler : handlers) {
                try {
                    // The first two array elements become the last two arguments; an array shorter
                    // than two, or a null array, makes each call throw, and the catch below logs
                    // it per handler.
                    handler.onConfigurationChanged(this, name, values[0], values[1]);
                } catch (Exception e) {
                    logger.error("Unable to handle configuration change using %s", e, handler.getClass().getName());
                }
            }
        }
    }
}
