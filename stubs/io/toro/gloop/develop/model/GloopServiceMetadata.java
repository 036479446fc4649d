// Small working replacement of the maker's library: what is known of a service without opening
// it: name (its namespace once indexed), comments, input, output and icon.
package io.toro.gloop.develop.model;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.AbstractGloopService;

public class GloopServiceMetadata {
    private String name;
    private String comments;
    private GloopModel input;
    private GloopModel output;
    private String iconName;

    public GloopServiceMetadata(AbstractGloopService service) {
        this.name = service.getNamespace() != null ? service.getNamespace() : service.getName();
        this.comments = service.getComments();
        this.input = service.getInput();
        this.output = service.getOutput();
        this.iconName = service.getIconName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComments() {
        return comments;
    }

    public GloopModel getInput() {
        return input;
    }

    public GloopModel getOutput() {
        return output;
    }

    public String iconName() {
        return iconName;
    }

    @Override
    public String toString() {
        return name;
    }
}
