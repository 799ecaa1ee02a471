/*
 * Stand-in for the Flutter embedding's activity (a host that no registry here serves): it creates
 * the engine on create, hands it to the app to configure, and ends it on destroy.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    public final EngineHolder engineHolder = new EngineHolder();

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Engine engine = new Engine(this);
        engineHolder.engine = engine;
        configureEngine(engine);
    }

    /** Where the app registers its channels and plug-ins on a new engine. */
    public void configureEngine(final Engine engine) {
    }

    @Override protected void onDestroy() {
        final Engine engine = engineHolder.engine;
        engineHolder.engine = null;
        if (engine != null) engine.destroy();
        super.onDestroy();
    }

    /** The running engine, or null before create and after destroy. */
    public static final class EngineHolder {
        public Engine engine;
    }
}
