// Small working replacement of the maker's library: helpers around gloop objects and services.
package io.toro.coder.gloop.core.util;

import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;

public final class GloopUtil {
    private GloopUtil() {
    }

    /** The default value as text (array values joined by ","), or null when there is none. */
    public static String getRawDefaultValue(GloopObject<?> object) {
        Object value = object.getDefaultValue();
        if (value instanceof List) {
            return ((List<?>) value).stream().map(String::valueOf).collect(Collectors.joining(","));
        }
        return value == null ? null : String.valueOf(value);
    }

    /** The name, or the name with the lowest number appended that no direct child of the model has. */
    public static String generateUniqueName(GloopModelObservable model, String name) {
        String unique = name;
        for (int i = 1; model.getChild(unique) != null; i++) {
            unique = name + i;
        }
        return unique;
    }

    /** The base, or the base with the lowest number appended that the list does not hold. */
    public static String generateUniqueStringName(List<String> names, String base) {
        String unique = base;
        for (int i = 1; names.contains(unique); i++) {
            unique = base + i;
        }
        return unique;
    }

    public static boolean isGloopServiceFile(IFile file) {
        return file != null && "gloop".equals(file.getFileExtension());
    }

    /** A step invoking the service described by the metadata; the step's name is the namespace. */
    public static InvokeGloopStep convertToInvokeStep(GloopServiceMetadata metadata) {
        GloopService service = new GloopService(metadata.getName());
        service.setComments(metadata.getComments());
        if (metadata.getInput() != null) {
            service.setInput(metadata.getInput());
        }
        if (metadata.getOutput() != null) {
            service.setOutput(metadata.getOutput());
        }
        return convertToInvokeStep(service);
    }

    public static InvokeGloopStep convertToInvokeStep(AbstractGloopService service) {
        InvokeGloopStep step = new InvokeGloopStep();
        // An invoke step is named by the namespace of its service.
        step.setName(service.getNamespace() != null ? service.getNamespace() : service.getName());
        step.setGloopService(service);
        return step;
    }

    /** The metadata of the step's service, named by the step (the namespace). */
    public static GloopServiceMetadata converToMetadata(InvokeGloopStep step) {
        AbstractGloopService service = step.getGloopService() != null ? step.getGloopService() : new GloopService(step.getName());
        GloopServiceMetadata metadata = new GloopServiceMetadata(service);
        metadata.setName(step.getName());
        return metadata;
    }
}
