// Stand-in for the platform's database route: the name of the database a statement goes to.
package kd.bos.db;

public class DBRoute {
    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }

    public String getRouteKey() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
