package com.ixnolia.syflextechno.hanscabdriver.extras;

/**
 * Keys name stored values; renaming one leaves saved values unreachable.
 */
public interface IPreferenceConstants {

    // Preference key for the distance
    String PREF_DISTANCE = "distance";
}
