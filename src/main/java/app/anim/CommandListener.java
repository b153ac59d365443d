package app.anim;

import android.view.View;

/** Receives the command ids of menus, command bars and dialogs. */
public interface CommandListener {
    void onCommand(int id, View source);
}
