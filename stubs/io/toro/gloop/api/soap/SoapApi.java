// Small working replacement of the maker's library: a SOAP API (.api file) whose operations are
// service namespaces.
package io.toro.gloop.api.soap;

import io.toro.gloop.api.Api;

import java.util.ArrayList;
import java.util.List;

public class SoapApi extends Api {
    private String documentation;
    private List<String> operations = new ArrayList<>();

    @Override
    public String getType() {
        return "soap";
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        this.documentation = documentation;
    }

    public List<String> getOperations() {
        return operations;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }
}
