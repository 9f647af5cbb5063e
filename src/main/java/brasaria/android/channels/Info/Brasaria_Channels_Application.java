package brasaria.android.channels.Info;

import android.app.Application;

/**
 * The application class of a channel build; the game's application extends it.
 */
public class Brasaria_Channels_Application extends Application {
}
