package app.broadcast.actions;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** One scoped launch: each resolved target linked to it, in the order they were sent. */
public final class DispatchRecord {
    public final List<Intent> targets = new ArrayList<>();
}
