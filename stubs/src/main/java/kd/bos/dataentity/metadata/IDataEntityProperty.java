// Stand-in for the platform: a field, as events name it.
package kd.bos.dataentity.metadata;

public class IDataEntityProperty {
    private final String name;

    public IDataEntityProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
