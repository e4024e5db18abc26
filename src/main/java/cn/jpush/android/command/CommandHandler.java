/*
 * Keeps one shared command handler, built when the class loads, so getInstance needs no lock and
 * never returns null.
 */
package cn.jpush.android.command;

import android.content.Context;

import org.json.JSONObject;

import cn.jpush.android.helper.Logger;

/** Commands that the server sends in a cmd 25 packet (action 57). */
public final class CommandHandler {

    private static final CommandHandler INSTANCE = new CommandHandler();

    private CommandHandler() {
    }

    public static CommandHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs the JSON at debug level; the context is unused.
     */
    public void handle(Context context, JSONObject data) {
        Logger.d("CommandHandler", "command from the server: " + data);
    }
}
