package app.dialog2;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task in the manner of AsyncTask: execute runs onStart on the calling thread,
 * doInBackground on a worker thread, and then onPostExecute with its result on the main thread.
 */
public abstract class CameraTask {

    public void onStart() {
    }

    public abstract Object doInBackground( Object param );

    public void onPostExecute( Object result ) {
    }

    public final void execute( final Object param ) {
        onStart();
        final Handler handler = new Handler( Looper.getMainLooper() );
        new Thread( () -> {
            final Object result = doInBackground( param );
            handler.post( () -> onPostExecute( result ) );
        } ).start();
    }
}
