package premium;

import android.content.Context;

/**
 * Stand-in for the billing service: nobody has bought premium. Only a test's own call to
 * setPremium changes that; the app never calls it.
 */
public class PremiumStatus {

    private static boolean premium;

    public static boolean isPremium(Context context) {
        return premium;
    }

    public static void setPremium(boolean value) {
        premium = value;
    }

}
