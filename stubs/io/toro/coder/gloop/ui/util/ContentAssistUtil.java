// Small working replacement of the maker's library: signature and markdown info of a gloop service.
package io.toro.coder.gloop.ui.util;

import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

public final class ContentAssistUtil {

    private ContentAssistUtil() {
    }

    /** Markdown: the signature in code style, then the service's comments. */
    public static StyledString getInfo(GloopServiceMetadata metadata) {
        StyledString info = new StyledString("`" + getMethodSignature(metadata, true, true).getString() + "`");
        if (StringUtils.isNotBlank(metadata.getComments())) {
            info.append("\n\n").append(metadata.getComments());
        }
        return info;
    }

    /** "a.b.Svc(String name, Integer count) : Result r" with the input and output parts on request. */
    public static StyledString getMethodSignature(GloopServiceMetadata metadata, boolean withInput, boolean withOutput) {
        StyledString signature = new StyledString(StringUtils.defaultString(metadata.getName()));
        if (withInput) {
            signature.append("(" + describe(metadata.getInput()) + ")", StyledString.DECORATIONS_STYLER);
        }
        if (withOutput && metadata.getOutput() != null && !metadata.getOutput().getGloopProperties().isEmpty()) {
            signature.append(" : " + describe(metadata.getOutput()), StyledString.QUALIFIER_STYLER);
        }
        return signature;
    }

    private static String describe(GloopModel model) {
        if (model == null) {
            return "";
        }
        return model.getGloopProperties().stream()
                .map(property -> typeName(property) + " " + property.getName())
                .collect(Collectors.joining(", "));
    }

    /** "String", "Integer[]", or the last segment of a model reference such as "Customer". */
    public static String typeName(GloopObject<?> object) {
        String name;
        if (object instanceof GloopModel && ((GloopModel) object).isReference()) {
            name = StringUtils.substringAfterLast("." + ((GloopModel) object).getReference(), ".");
        } else {
            name = StringUtils.capitalize(object.getType());
        }
        return object.isArray() ? name + "[]" : name;
    }
}
