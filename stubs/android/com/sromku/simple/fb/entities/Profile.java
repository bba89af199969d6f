// Stand-in for Simple Facebook's Profile entity (com.sromku.simple.fb.entities.Profile): the signed-in
// account's fields, filled only for the properties the request named.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.Attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Profile {

    String id;
    String firstName;
    String lastName;
    String email;
    String gender;
    String picture;

    /** The profile whose requested properties take their values from the given map. */
    public Profile(Properties properties, Map<String, String> values) {
        for (String name : properties.names) {
            String value = values.get(name);
            if ("id".equals(name)) id = value;
            else if ("first_name".equals(name)) firstName = value;
            else if ("last_name".equals(name)) lastName = value;
            else if ("email".equals(name)) email = value;
            else if ("gender".equals(name)) gender = value;
            else if ("picture".equals(name)) picture = value;
        }
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getPicture() {
        return picture;
    }

    /** The profile fields a request asks for ("id", "first_name", "last_name", "email", "gender", "picture"). */
    public static class Properties {

        final List<String> names;

        Properties(List<String> names) {
            this.names = Collections.unmodifiableList(new ArrayList<String>(names));
        }

        public static class Builder {

            private final List<String> names = new ArrayList<String>();

            public Builder add(String property) {
                if (!names.contains(property)) names.add(property);
                return this;
            }

            /** Adds a property with attributes (the picture's size and type). The configured
             *  account's picture is one URL, so the attributes select nothing here. */
            public Builder add(String property, Attributes attributes) {
                return add(property);
            }

            public Properties build() {
                return new Properties(names);
            }
        }
    }
}
