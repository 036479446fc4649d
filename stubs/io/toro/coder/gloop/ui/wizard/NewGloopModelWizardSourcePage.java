// Small working replacement of the maker's library: the page choosing what a new gloop model is made
// from: nothing, a JSON, YAML or XML sample, a JSON schema, or an XML schema (its first global element).
package io.toro.coder.gloop.ui.wizard;

import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.GloopObjectRegistry;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class NewGloopModelWizardSourcePage extends AbstractCoderWizardPage {

    public enum Source {
        NONE("Empty model"), JSON("From a JSON sample"), YAML("From a YAML sample"), XML("From an XML sample"),
        JSON_SCHEMA("From a JSON schema"), XML_SCHEMA("From an XML schema");

        private final String label;

        Source(String label) {
            this.label = label;
        }
    }

    private static final String XS = "http://www.w3.org/2001/XMLSchema";
    private static final Map<String, String> JSON_SCHEMA_TYPES = Map.of("object", "model", "string", "string",
            "integer", "integer", "number", "double", "boolean", "boolean");
    private static final Map<String, String> XS_TYPES = Map.of("string", "string", "int", "integer", "integer", "integer",
            "long", "long", "double", "double", "float", "double", "decimal", "bigdecimal", "boolean", "boolean",
            "date", "date", "dateTime", "date");

    private final List<Source> sources = new ArrayList<>(Arrays.asList(Source.values()));
    private Source source;
    private Text contentText;

    public NewGloopModelWizardSourcePage(Source[] excludedSources) {
        super("modelSource", "Model Source", "Choose what the new model is made from");
        sources.removeAll(Arrays.asList(excludedSources));
        source = sources.isEmpty() ? Source.NONE : sources.get(0);
    }

    @Override
    protected Composite createPage(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(page);
        for (Source each : sources) {
            Button button = new Button(page, SWT.RADIO);
            button.setText(each.label);
            button.setSelection(each == source);
            button.addListener(SWT.Selection, e -> {
                if (button.getSelection()) {
                    source = each;
                    validate();
                }
            });
        }
        contentText = new Text(page, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        contentText.setMessage("Paste the sample or schema here");
        GridDataFactory.fillDefaults().grab(true, true).hint(400, 200).applyTo(contentText);
        contentText.addModifyListener(e -> validate());
        validate();
        return page;
    }

    private void validate() {
        contentText.setEnabled(source != Source.NONE);
        updateErrorMessage(source != Source.NONE && StringUtils.isBlank(contentText.getText()) ? "Content cannot be blank" : null);
    }

    public Source getSource() {
        return source;
    }

    /** The model made from the chosen source, named name; fails on content that describes no model. */
    public GloopModel makeModel(String name) throws GloopException {
        String content = contentText == null ? "" : contentText.getText();
        GloopObject<?> object;
        switch (source) {
            case JSON:
                object = GloopObject.fromJson(content);
                break;
            case YAML:
                object = GloopObject.fromJson(readYaml(content).toString());
                break;
            case XML:
                object = GloopObject.fromXml(content);
                break;
            case JSON_SCHEMA:
                object = fromJsonSchema(name, readYaml(content), 0);
                break;
            case XML_SCHEMA:
                object = fromXmlSchema(content);
                break;
            default:
                object = new GloopModel(name);
        }
        if (!(object instanceof GloopModel)) {
            throw new GloopException("The content must describe an object with properties");
        }
        object.setName(name);
        object.setArray(false);
        return (GloopModel) object;
    }

    /** YAML text (JSON is YAML too) as a tree. */
    private static JsonNode readYaml(String content) throws GloopException {
        try {
            return new YAMLMapper().readTree(content);
        } catch (IOException e) {
            throw new GloopException("Invalid YAML: " + e.getMessage(), e);
        }
    }

    /** A JSON schema: an object becomes a model of its properties, an array the type of its items. */
    private static GloopObject<?> fromJsonSchema(String name, JsonNode schema, int depth) throws GloopException {
        boolean array = "array".equals(schema.path("type").asText());
        JsonNode type = array ? schema.path("items") : schema;
        String gloopType = JSON_SCHEMA_TYPES.getOrDefault(type.path("type").asText(type.has("properties") ? "object" : ""), "object");
        GloopObject<?> object = GloopObjectRegistry.getRegisteredObjectByType(gloopType, name);
        if (object instanceof GloopModel && depth < 32) {
            for (Iterator<Map.Entry<String, JsonNode>> it = type.path("properties").fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> property = it.next();
                ((GloopModel) object).getGloopProperties().add(fromJsonSchema(property.getKey(), property.getValue(), depth + 1));
            }
        }
        object.setArray(array);
        return object;
    }

    private static GloopObject<?> fromXmlSchema(String content) throws GloopException {
        Element schema;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            schema = factory.newDocumentBuilder().parse(new InputSource(new StringReader(content))).getDocumentElement();
        } catch (Exception e) {
            throw new GloopException("Invalid XML schema: " + e.getMessage(), e);
        }
        Element root = children(schema, "element").stream().findFirst()
                .orElseThrow(() -> new GloopException("The schema declares no element"));
        return fromElement(schema, root, 0);
    }

    /** An element: a model for a complex type (inline or named), else the gloop type of its simple type. */
    private static GloopObject<?> fromElement(Element schema, Element element, int depth) throws GloopException {
        String name = element.getAttribute("name");
        String type = StringUtils.substringAfterLast(":" + element.getAttribute("type"), ":");
        Element complex = children(element, "complexType").stream().findFirst().orElse(null);
        for (Element named : children(schema, "complexType")) {
            if (complex == null && named.getAttribute("name").equals(type)) {
                complex = named;
            }
        }
        GloopObject<?> object;
        if (complex != null && depth < 32) {
            GloopModel model = new GloopModel(name);
            for (Element sequence : children(complex, null)) {
                for (Element child : children(sequence, "element")) {
                    model.getGloopProperties().add(fromElement(schema, child, depth + 1));
                }
            }
            object = model;
        } else {
            object = GloopObjectRegistry.getRegisteredObjectByType(XS_TYPES.getOrDefault(type, "string"), name);
        }
        object.setArray("unbounded".equals(element.getAttribute("maxOccurs"))
                || StringUtils.isNumeric(element.getAttribute("maxOccurs")) && Integer.parseInt(element.getAttribute("maxOccurs")) > 1);
        return object;
    }

    /** The child elements in the schema namespace, of the local name (any name for null). */
    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && XS.equals(child.getNamespaceURI())
                    && (localName == null || localName.equals(child.getLocalName()))) {
                result.add((Element) child);
            }
        }
        return result;
    }
}
