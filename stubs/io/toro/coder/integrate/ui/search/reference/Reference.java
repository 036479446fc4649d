// Small working replacement of the maker's library: a reference to a workspace resource by location and type.
package io.toro.coder.integrate.ui.search.reference;

public class Reference {

    private final String location;
    private final String type;

    /** location is a namespace such as "a.b.Svc", type a file extension such as "gloop". */
    public Reference(String location, String type) {
        this.location = location;
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }
}
