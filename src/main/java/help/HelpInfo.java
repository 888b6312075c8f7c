package help;

import java.io.Serializable;

/**
 * Help screen data. A dialog message may carry the help history under MESSAGE_HELP_HISTORY.
 */
public final class HelpInfo {
    /** The help pages shown so far. */
    public static final class HelpHistory implements Serializable {
    }
}
