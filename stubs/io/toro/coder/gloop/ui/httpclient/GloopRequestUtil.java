// Small working replacement of the maker's library: the form data of a gloop model for an HTTP request,
// and sample values for a model's properties.
package io.toro.coder.gloop.ui.httpclient;

import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.httpclient.request.pair.NameValuePair;
import io.toro.coder.httpclient.request.pair.NameValuePair.PairType;
import io.toro.coder.httpclient.request.pair.NameValuePair.ValueType;
import io.toro.coder.httpclient.variable.VariableManager;
import io.toro.gloop.object.property.GloopByteArray;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.resolver.GloopResolver;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class GloopRequestUtil {

    /** Object classes whose values are files (sent as file parts or a binary body). */
    public static final Set<String> FILE_TYPES = Set.of("java.io.File", "java.io.InputStream", "java.nio.file.Path",
            "io.toro.integrate.http.MultipartFile");

    private GloopRequestUtil() {
    }

    /** One FORM pair per property: files as FILE pairs with no value, the rest with their default value. */
    public static List<NameValuePair> getFormData(GloopModel model) {
        return model.getGloopProperties().stream()
                .map(p -> isFile(p) ? new NameValuePair(p.getName(), "", StringUtils.defaultString(p.getComments()), PairType.FORM, ValueType.FILE)
                        : textPair(p))
                .collect(Collectors.toList());
    }

    /** One FORM text pair per property, with its default value. */
    public static List<NameValuePair> getFormUrlEncodedData(GloopModel model) {
        return model.getGloopProperties().stream().map(GloopRequestUtil::textPair).collect(Collectors.toList());
    }

    private static NameValuePair textPair(GloopObject<?> property) {
        return new NameValuePair(property.getName(), StringUtils.defaultString(GloopUtil.getRawDefaultValue(property)),
                StringUtils.defaultString(property.getComments()), PairType.FORM, ValueType.TEXT);
    }

    private static boolean isFile(GloopObject<?> property) {
        return property instanceof GloopByteArray
                || property instanceof GloopObjectObject && FILE_TYPES.contains(((GloopObjectObject) property).getObjectClassName())
                || property instanceof GloopModel && FILE_TYPES.contains(((GloopModel) property).getReference());
    }

    /**
     * Gives every property of the model (and of its sub-models, references loaded through the resolver)
     * a value: text defaults with their variables resolved, other defaults kept, the rest a sample of
     * their type (the name for strings, zero, false, now).
     */
    public static void generatePropertyValues(VariableManager variableManager, GloopResolver resolver, GloopModel model) {
        if (model.isReference() && !model.isReferenceModelLoaded()) {
            model.resolveModel(resolver);
        }
        for (GloopObject<?> property : model.getGloopProperties()) {
            if (property instanceof GloopModel) {
                generatePropertyValues(variableManager, resolver, (GloopModel) property);
                continue;
            }
            Object value = property.getDefaultValue();
            if (value instanceof String && variableManager != null) {
                value = variableManager.resolve((String) value);
            } else if (value == null) {
                value = sample(property);
                if (value != null && property.isArray()) {
                    value = Collections.singletonList(value);
                }
            }
            property.setDefaultValue(value);
        }
    }

    private static Object sample(GloopObject<?> property) {
        switch (property.getType()) {
            case "string":
                return property.getName();
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "double":
                return 0.0;
            case "bigdecimal":
                return BigDecimal.ZERO;
            case "boolean":
                return false;
            case "date":
                return new Date();
            default:
                return null;
        }
    }
}
