/*
 * Represents a java.security.Permission for location, orientation, proximity-listener or
 * landmark-store operations. The two-argument constructor parses comma-separated actions into a
 * bit mask, then checkSanity rejects unknown names and any action that does not belong to the
 * name. The one-argument constructor maps a fully qualified legacy name to a name and a single
 * action, then reuses the two-argument path. equals, hashCode and implies compare only the name
 * and the mask, and getActions builds a canonical action string from the mask once and caches it.
 */
package javax.microedition.location;

import java.security.Permission;
import java.util.StringTokenizer;

public class LocationPermission extends java.security.Permission {

    private static final long serialVersionUID = -2656972577387013509L;

    private static final String NAME_LOCATION = "location";
    private static final String NAME_ORIENTATION = "orientation";
    private static final String NAME_PROXIMITY_LISTENER = "proximity_listener";
    private static final String NAME_LANDMARK_STORE = "landmark_store";

    private static final String ACTION_LOCATION = "location";
    private static final String ACTION_ORIENTATION = "orientation";
    private static final String ACTION_PROXIMITY = "proximity";
    private static final String ACTION_READ = "read";
    private static final String ACTION_WRITE = "write";
    private static final String ACTION_CATEGORY = "category";
    private static final String ACTION_MANAGEMENT = "management";

    /**
     * One bit per action, so actions combine by OR into actionsMask_ and are tested by AND.
     * getActions emits them in this same bit order.
     */
    private static final int LOCATION = 0x1; // 0..000001b
    private static final int ORIENTATION = 0x2; // 0..000010b
    private static final int PROXIMITY = 0x4; // 0..000100b
    private static final int READ = 0x8; // 0..001000b
    private static final int WRITE = 0x10; // 0..010000b
    private static final int CATEGORY = 0x20; // 0..100000b
    private static final int MANAGEMENT = 0x40; // 0..1000000b

    /**
     * Legacy names are fully qualified, and each LandmarkStore variant carries exactly one action
     * as a suffix.
     */
    private static final String OLD_NAME_PREFIX
    = "javax.microedition.location.";

    private static final String OLD_NAME_LOCATION
    = OLD_NAME_PREFIX + "Location";

    private static final String OLD_NAME_ORIENTATION
    = OLD_NAME_PREFIX + "Orientation";

    private static final String OLD_NAME_PROXIMITY_LISTENER
    = OLD_NAME_PREFIX + "ProximityListener";

    private static final String OLD_NAME_LANDMARK_STORE_READ
    = OLD_NAME_PREFIX + "LandmarkStore.read";

    private static final String OLD_NAME_LANDMARK_STORE_WRITE
    = OLD_NAME_PREFIX + "LandmarkStore.write";

    private static final String OLD_NAME_LANDMARK_STORE_CATEGORY
    = OLD_NAME_PREFIX + "LandmarkStore.category";

    private static final String OLD_NAME_LANDMARK_STORE_MANAGEMENT
    = OLD_NAME_PREFIX + "LandmarkStore.management";

    /**
     * Carries both values out of a static helper, because a constructor may hand only a single
     * expression to this(...) before anything else runs.
     */
    private static class NameActionsPair {
        private final String name_;

        private final String actions_;

        private NameActionsPair(String name, String actions)
        {
            this.name_ = name; this.actions_ = actions;
        }
    }

    private final int actionsMask_;

    /**
     * Filled lazily on the first getActions call, hence not final.
     */
    private String actionsString_;

    public LocationPermission(String name, String actions)
    {
        // Java requires super(name) to be the first statement, so the null checks can only follow
        // it.
        super(name);

        if (name == null) {
            throw new NullPointerException("name is null");
        }

        if (actions == null) {
            throw new NullPointerException("actions is null");
        }

        // The mask must be parsed before checkSanity runs, because checkSanity reads actionsMask_
        // and calls getActions when building its error message.
        actionsMask_ = getMask(actions);
        checkSanity();
    }

    private static int getMask(String actions)
    {
        int result = 0;

        // The string is split only on commas and each token is compared exactly, so spaces and
        // case matter: "read, write" gives the token " write", which throws. Empty tokens are
        // skipped, and an empty actions string yields a mask of 0.
        StringTokenizer tokenizer = new StringTokenizer(actions, ",");

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (token.equals(ACTION_LOCATION)) {
                result |= LOCATION;
            }
            else if (token.equals(ACTION_ORIENTATION)) {
                result |= ORIENTATION;
            }
            else if (token.equals(ACTION_PROXIMITY)) {
                result |= PROXIMITY;
            }
            else if (token.equals(ACTION_READ)) {
                result |= READ;
            }
            else if (token.equals(ACTION_WRITE)) {
                result |= WRITE;
            }
            else if (token.equals(ACTION_CATEGORY)) {
                result |= CATEGORY;
            }
            else if (token.equals(ACTION_MANAGEMENT)) {
                result |= MANAGEMENT;
            }
            else {
                throw new IllegalArgumentException("Unrecognized action '"
                + token + "'");
            }
        }

        return result;
    }

    private void checkSanity()
    {
        // Each name allows only its own bits, so a mask of 0 passes for every recognised name.
        // Example: "location" with "location,read" gives mask 0x9, and 0x9 & ~0x1 = 0x8 is not
        // zero, so the constructor throws.
        String name = getName();

        if (name.equals(NAME_LOCATION)) {
            if ((actionsMask_ & ~LOCATION) != 0) {
                throw new IllegalArgumentException("Unsupported actions '"
                + getActions()
                + "' for name '" + getName() + "'");
            }
        }
        else if (name.equals(NAME_ORIENTATION)) {
            if ((actionsMask_ & ~ORIENTATION) != 0) {
                throw new IllegalArgumentException("Unsupported actions '"
                + getActions()
                + "' for name '" + getName() + "'");
            }
        }
        else if (name.equals(NAME_PROXIMITY_LISTENER)) {
            if ((actionsMask_ & ~PROXIMITY) != 0) {
                throw new IllegalArgumentException("Unsupported actions '"
                + getActions()
                + "' for name '" + getName() + "'");
            }
        }
        else if (name.equals(NAME_LANDMARK_STORE)) {
            if ((actionsMask_ & ~(READ | WRITE | CATEGORY | MANAGEMENT))
            != 0) {
                throw new IllegalArgumentException("Unsupported actions '"
                + getActions()
                + "' for name '" + getName() + "'");
            }
        }
        else {
            throw new IllegalArgumentException("Unrecognized name '" + name
            + "'");
        }
    }

    public LocationPermission(String oldName)
    {
    this(getNameActionsPair(oldName));
    }

    private static NameActionsPair getNameActionsPair(String oldName)
    {
        String name;

        String actions;

        // Each legacy name maps to exactly one name and action pair. Any other value throws, and a
        // null oldName throws NullPointerException at this equals call.
        if (oldName.equals(OLD_NAME_LOCATION)) {
            name = NAME_LOCATION;

            actions = ACTION_LOCATION;
        }
        else if (oldName.equals(OLD_NAME_ORIENTATION)) {
            name = NAME_ORIENTATION;

            actions = ACTION_ORIENTATION;
        }
        else if (oldName.equals(OLD_NAME_PROXIMITY_LISTENER)) {
            name = NAME_PROXIMITY_LISTENER;

            actions = ACTION_PROXIMITY;
        }
        else if (oldName.equals(OLD_NAME_LANDMARK_STORE_READ)) {
            name = NAME_LANDMARK_STORE;

            actions = ACTION_READ;
        }
        else if (oldName.equals(OLD_NAME_LANDMARK_STORE_WRITE)) {
            name = NAME_LANDMARK_STORE;

            actions = ACTION_WRITE;
        }
        else if (oldName.equals(OLD_NAME_LANDMARK_STORE_CATEGORY)) {
            name = NAME_LANDMARK_STORE;

            actions = ACTION_CATEGORY;
        }
        else if (oldName.equals(OLD_NAME_LANDMARK_STORE_MANAGEMENT)) {
            name = NAME_LANDMARK_STORE;

            actions = ACTION_MANAGEMENT;
        }
        else {
            throw new IllegalArgumentException("Unrecognized name '" + oldName
            + "'");
        }

        return (new LocationPermission.NameActionsPair(name, actions));
    }

    private LocationPermission(LocationPermission.NameActionsPair nameActions)
    {
        this(nameActions.name_, nameActions.actions_);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two permissions are equal when both name and mask match; the cached action string plays
        // no part.
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof LocationPermission)) {
            return false;
        }

        LocationPermission that = (LocationPermission) obj;

        return ((actionsMask_ == that.actionsMask_) &&
         (getName().equals(that.getName())));
    }

    @Override
    public String getActions()
    {
        if (actionsString_ == null) {
            StringBuilder sb = new StringBuilder();

            // appendIfActionSet returns true only for the first action it appends, and that result
            // is ORed into comma, so every later action gets a leading comma. Example: mask 0x18
            // appends "read" and sets comma, then WRITE appends ",write", giving "read,write". A
            // mask of 0 gives "".
            boolean comma = false;

            comma |= appendIfActionSet(sb, comma, LOCATION, ACTION_LOCATION);

            comma |= appendIfActionSet(sb, comma, ORIENTATION,
            ACTION_ORIENTATION);

            comma |= appendIfActionSet(sb, comma, PROXIMITY, ACTION_PROXIMITY);

            comma |= appendIfActionSet(sb, comma, READ, ACTION_READ);

            comma |= appendIfActionSet(sb, comma, WRITE, ACTION_WRITE);

            comma |= appendIfActionSet(sb, comma, CATEGORY, ACTION_CATEGORY);

            comma |= appendIfActionSet(sb, comma, MANAGEMENT, ACTION_MANAGEMENT);

            actionsString_ = sb.toString();
        }

        return actionsString_;
    }

    private boolean appendIfActionSet(StringBuilder sb, boolean comma,
            int action, String actionString)
    {
        boolean result = false;

        // Each action passed in is a single bit, so this test is equivalent to checking that the
        // bit is non-zero.
        if ((actionsMask_ & action) == action) {
            if (comma) {
                sb.append(",");
            }
            else {
                result = true;
            }

            sb.append(actionString);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // The name hash is shifted left by 7 so the seven action bits (0x1 to 0x40) fill the low
        // bits. Equal permissions share name and mask, so their hashes agree.
        return ((getName().hashCode() << 7) | actionsMask_);
    }

    @Override
    public boolean implies(Permission p)
    {
        if (!(p instanceof LocationPermission)) {
            return false;
        }

        LocationPermission that = (LocationPermission) p;

        // This permission implies p when the names match and this mask contains every bit of p's
        // mask. Example: landmark_store "read,write" (0x18) implies "read" (0x8), but not the
        // reverse. A mask of 0 is implied by any permission with the same name.
        return ((actionsMask_ & that.actionsMask_) == that.actionsMask_)
        && (getName().equals(that.getName()));
    }
}
