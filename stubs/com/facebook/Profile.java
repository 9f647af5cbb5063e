// Stand-in for the Facebook profile of the signed-in user, taken from the social graph.
package com.facebook;

public final class Profile {
    private static Profile current;
    private final String name;

    Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
