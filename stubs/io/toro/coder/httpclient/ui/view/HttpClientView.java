// Small working replacement of the maker's HTTP client tool: a view with one tab per request showing its method,
// URL, parameters, headers, auth and body, a Send button and the answer's status and body. The view is a drop
// target: it asks the registered RequestDropAdapter services to turn the dragged selection into requests.
package io.toro.coder.httpclient.ui.view;

import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.request.HttpRequest.HttpMethod;
import io.toro.coder.httpclient.request.auth.AbstractAuth.AuthType;
import io.toro.coder.httpclient.request.body.AbstractHttpBody.BodyType;
import io.toro.coder.httpclient.request.pair.NameValuePair;
import io.toro.coder.httpclient.request.pair.NameValuePair.PairType;
import io.toro.coder.httpclient.request.pair.NameValuePair.ValueType;
import io.toro.coder.httpclient.ui.request.dnd.RequestDropAdapter;
import io.toro.coder.httpclient.variable.VariableManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class HttpClientView extends ViewPart {

    public static final String ID = "io.toro.coder.httpclient.ui.view.HttpClientView";

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private CTabFolder folder;

    /** Runs a generator with a supplier of fresh requests; gives the filled ones (with a URL) when it made any. */
    public static List<HttpRequest> generate(Predicate<Supplier<HttpRequest>> generator) {
        List<HttpRequest> requests = new ArrayList<>();
        boolean generated = generator.test(() -> {
            HttpRequest request = new HttpRequest();
            requests.add(request);
            return request;
        });
        return generated ? requests.stream().filter(r -> r.getUrl() != null).collect(Collectors.toList()) : List.of();
    }

    @Override
    public void createPartControl(Composite parent) {
        folder = new CTabFolder(parent, SWT.BORDER | SWT.CLOSE);
        DropTarget dropTarget = new DropTarget(folder, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
        dropTarget.setTransfer(LocalSelectionTransfer.getTransfer());
        dropTarget.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetEvent event) {
                dragOver(event);
            }

            @Override
            public void dragOver(DropTargetEvent event) {
                event.detail = findAdapter(event) != null ? DND.DROP_COPY : DND.DROP_NONE;
            }

            @Override
            public void drop(DropTargetEvent event) {
                RequestDropAdapter adapter = findAdapter(event);
                if (adapter != null) {
                    Object data = LocalSelectionTransfer.getTransfer().getSelection();
                    generate(supplier -> adapter.adapt(data, supplier)).forEach(HttpClientView.this::open);
                }
            }
        });
    }

    private RequestDropAdapter findAdapter(DropTargetEvent event) {
        Object data = LocalSelectionTransfer.getTransfer().getSelection();
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        try {
            for (ServiceReference<RequestDropAdapter> reference : context.getServiceReferences(RequestDropAdapter.class, null)) {
                RequestDropAdapter adapter = context.getService(reference);
                if (adapter != null && adapter.support(data, event.currentDataType)) {
                    return adapter;
                }
            }
        } catch (InvalidSyntaxException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Shows the request in a new tab. */
    public void open(HttpRequest request) {
        CTabItem item = new CTabItem(folder, SWT.CLOSE);
        item.setText(StringUtils.defaultIfBlank(request.getName(), request.getUrl()));
        item.setToolTipText(request.getDescription());
        Composite panel = new Composite(folder, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(3).applyTo(panel);
        item.setControl(panel);

        Combo method = new Combo(panel, SWT.READ_ONLY);
        for (HttpMethod m : HttpMethod.values()) {
            method.add(m.name());
        }
        method.setText(request.getHttpMethod().name());
        method.addModifyListener(e -> request.setHttpMethod(HttpMethod.valueOf(method.getText())));
        Text url = new Text(panel, SWT.BORDER);
        url.setText(request.getUrl());
        url.addModifyListener(e -> request.setUrl(url.getText()));
        GridDataFactory.fillDefaults().grab(true, false).applyTo(url);
        Button send = new Button(panel, SWT.PUSH);
        send.setText("Send");

        SashForm sash = new SashForm(panel, SWT.VERTICAL);
        GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(sash);
        TabFolder parts = new TabFolder(sash, SWT.TOP);
        addTab(parts, "Parameters", c -> pairTable(c, request.getParameters()));
        addTab(parts, "Headers", c -> pairTable(c, request.getHeaders()));
        addTab(parts, "Auth", c -> authPart(c, request));
        addTab(parts, "Body", c -> bodyPart(c, request));

        Composite answer = new Composite(sash, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(answer);
        Label status = new Label(answer, SWT.NONE);
        status.setText("Not sent");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(status);
        Text body = new Text(answer, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(body);

        send.addListener(SWT.Selection, e -> {
            status.setText("Sending...");
            body.setText("");
            send(request, (code, text) -> {
                if (!status.isDisposed()) {
                    status.setText(code);
                    body.setText(text);
                }
            });
        });
        folder.setSelection(item);
    }

    private static void addTab(TabFolder parts, String title, Function<Composite, Object> content) {
        TabItem tab = new TabItem(parts, SWT.NONE);
        tab.setText(title);
        Composite composite = new Composite(parts, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(4, 4).applyTo(composite);
        content.apply(composite);
        tab.setControl(composite);
    }

    private static Object pairTable(Composite parent, List<NameValuePair> pairs) {
        TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
        addColumn(viewer, "Name", 150, NameValuePair::getName);
        TableViewerColumn value = addColumn(viewer, "Value", 250, NameValuePair::getValue);
        addColumn(viewer, "Type", 70, p -> p.getPairType() + (p.getValueType() == ValueType.FILE ? " (file)" : ""));
        addColumn(viewer, "Description", 250, NameValuePair::getDescription);
        value.setEditingSupport(new EditingSupport(viewer) {
            @Override
            protected CellEditor getCellEditor(Object element) {
                return new TextCellEditor(viewer.getTable());
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }

            @Override
            protected Object getValue(Object element) {
                return StringUtils.defaultString(((NameValuePair) element).getValue());
            }

            @Override
            protected void setValue(Object element, Object value) {
                ((NameValuePair) element).setValue((String) value);
                viewer.update(element, null);
            }
        });
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(pairs);
        return viewer;
    }

    private static TableViewerColumn addColumn(TableViewer viewer, String title, int width,
            Function<NameValuePair, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return StringUtils.defaultString(text.apply((NameValuePair) element));
            }
        });
        return column;
    }

    private static Object authPart(Composite parent, HttpRequest request) {
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(parent);
        new Label(parent, SWT.NONE).setText("Type:");
        new Label(parent, SWT.NONE).setText(request.getAuthType() == null ? "None" : request.getAuthType().name());
        new Label(parent, SWT.NONE).setText("Username:");
        Text username = new Text(parent, SWT.BORDER);
        username.setText(request.getBasicAuth().getUsername());
        username.addModifyListener(e -> request.getBasicAuth().setUsername(username.getText()));
        new Label(parent, SWT.NONE).setText("Password:");
        Text password = new Text(parent, SWT.BORDER);
        password.setText(request.getBasicAuth().getPassword());
        password.addModifyListener(e -> request.getBasicAuth().setPassword(password.getText()));
        GridDataFactory.fillDefaults().grab(true, false).applyTo(username);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(password);
        return parent;
    }

    private static Object bodyPart(Composite parent, HttpRequest request) {
        BodyType type = request.getBodyType();
        new Label(parent, SWT.NONE).setText("Body: " + (type == null ? "None"
                : type == BodyType.RAW_TEXT ? "RAW_TEXT (" + request.getRawTextBody().getType() + ")" : type.name()));
        if (type == BodyType.FORM_DATA) {
            return pairTable(parent, request.getFormDataBody().getData());
        } else if (type == BodyType.FORM_URLENCODED) {
            return pairTable(parent, request.getFormUrlEncodedBody().getData());
        }
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(StringUtils.defaultString(request.getRawTextBody().getRawText()));
        text.addModifyListener(e -> request.getRawTextBody().setRawText(text.getText()));
        GridDataFactory.fillDefaults().grab(true, true).applyTo(text);
        return text;
    }

    /** Sends the request off the UI thread and hands the status line and body to the answer on the UI thread. */
    private void send(HttpRequest request, BiConsumer<String, String> answer) {
        VariableManager variables = getSite().getService(VariableManager.class);
        Function<String, String> resolve = text -> variables == null ? text : variables.resolve(text);
        java.net.http.HttpRequest httpRequest;
        try {
            java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(makeUrl(request)));
            request.getHeaders().stream().filter(h -> StringUtils.isNotBlank(h.getName()))
                    .forEach(h -> builder.header(h.getName(), resolve.apply(StringUtils.defaultString(h.getValue()))));
            if (request.getAuthType() == AuthType.BASIC_AUTH) {
                String credentials = resolve.apply(request.getBasicAuth().getUsername()) + ":"
                        + resolve.apply(request.getBasicAuth().getPassword());
                builder.header("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            builder.method(request.getHttpMethod().name(), makeBody(request, builder));
            httpRequest = builder.build();
        } catch (RuntimeException | IOException e) {
            answer.accept("Not sent: " + e.getMessage(), "");
            return;
        }
        Display display = folder.getDisplay();
        HTTP.sendAsync(httpRequest, BodyHandlers.ofString()).whenComplete((response, error) ->
            display.asyncExec(() -> {
                if (error != null) {
                    answer.accept("No answer: " + (error.getCause() != null ? error.getCause() : error), "");
                } else {
                    answer.accept("Status: " + response.statusCode(), response.body());
                }
            }));
    }

    /** Fills the {name} placeholders with PATH values and sets the QUERY values in the query. */
    private static String makeUrl(HttpRequest request) {
        String url = StringUtils.defaultString(request.getUrl());
        Map<String, String> query = new LinkedHashMap<>();
        for (String param : StringUtils.split(StringUtils.substringAfter(url, "?"), '&')) {
            query.put(StringUtils.substringBefore(param, "="), StringUtils.substringAfter(param, "="));
        }
        url = StringUtils.substringBefore(url, "?");
        for (NameValuePair pair : request.getParameters()) {
            String value = StringUtils.defaultString(pair.getValue());
            if (pair.getPairType() == PairType.PATH) {
                url = url.replace("{" + pair.getName() + "}", encode(value));
            } else if (pair.getPairType() == PairType.QUERY) {
                query.put(encode(pair.getName()), encode(value));
            }
        }
        String queryText = query.entrySet().stream()
                .map(e -> e.getValue().isEmpty() ? e.getKey() : e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        return queryText.isEmpty() ? url : url + "?" + queryText;
    }

    private static BodyPublisher makeBody(HttpRequest request, java.net.http.HttpRequest.Builder builder) throws IOException {
        if (request.getBodyType() == BodyType.RAW_TEXT) {
            setContentType(request, builder, request.getRawTextBody().getType().getContentType());
            return BodyPublishers.ofString(StringUtils.defaultString(request.getRawTextBody().getRawText()));
        } else if (request.getBodyType() == BodyType.FORM_URLENCODED) {
            setContentType(request, builder, "application/x-www-form-urlencoded");
            return BodyPublishers.ofString(request.getFormUrlEncodedBody().getData().stream()
                    .map(p -> encode(p.getName()) + "=" + encode(StringUtils.defaultString(p.getValue())))
                    .collect(Collectors.joining("&")));
        } else if (request.getBodyType() == BodyType.FORM_DATA) {
            String boundary = UUID.randomUUID().toString();
            setContentType(request, builder, "multipart/form-data; boundary=" + boundary);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (NameValuePair pair : request.getFormDataBody().getData()) {
                String value = StringUtils.defaultString(pair.getValue());
                boolean file = pair.getValueType() == ValueType.FILE && !value.isEmpty();
                out.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"%s\r\n\r\n", boundary,
                        pair.getName(), file ? "; filename=\"" + Paths.get(value).getFileName() + "\"" : "")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(file ? Files.readAllBytes(Paths.get(value)) : value.getBytes(StandardCharsets.UTF_8));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return BodyPublishers.ofByteArray(out.toByteArray());
        }
        return BodyPublishers.noBody();
    }

    private static void setContentType(HttpRequest request, java.net.http.HttpRequest.Builder builder, String type) {
        if (request.getHeaders().stream().noneMatch(h -> "Content-Type".equalsIgnoreCase(h.getName()))) {
            builder.header("Content-Type", type);
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    @Override
    public void setFocus() {
        folder.setFocus();
    }
}
