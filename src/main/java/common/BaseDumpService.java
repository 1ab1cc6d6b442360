package common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * A service that dumpsys reads: dump prints dumpState() when called without arguments, else
 * dumpState(args). It can't be bound.
 */
public abstract class BaseDumpService extends Service {
    public abstract String dumpState(String[] args);

    public abstract String dumpState();

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(args == null || args.length == 0 ? dumpState() : dumpState(args));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
