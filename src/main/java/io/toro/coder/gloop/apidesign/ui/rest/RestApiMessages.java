/*
 * Holds fixed help texts for editing a REST API definition: paths, operations, HTTP methods,
 * parameters and their locations, responses, external docs and mock settings, plus two messages
 * for an empty path or operation. There are no methods and no state. Each field is an implicitly
 * public static final String built only from literals, so it is a compile-time constant that the
 * compiler may inline into classes that read it. Those classes must be recompiled to see an edited
 * text. Most texts use Markdown-style markup such as bold, italics, code spans and links.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

/**
 * Only constant fields live here, so any class that implements the interface can use the names
 * without qualifying them.
 */
public interface RestApiMessages {

    /**
     * The literals are joined with plus signs, and the result stays a single compile-time
     * constant. Each "\n\n" starts a new paragraph when the text is rendered as Markdown, and the
     * backticks mark a code span. Keep a leading or trailing space at each join so words don't run
     * together.
     */
    String PATH = "A relative path to an individual endpoint. This field name MUST begin with a slash. The path is appended to `/api/{base path}` construct the full URL.\n\n" +
            " [Path templating](https://github.com/OAI/OpenAPI-Specification/blob/master/versions/3.0.1.md#pathTemplating) is allowed. When matching URLs, concrete (non-templated) paths will be matched before their templated counterparts. \n\n" +
            "Templated paths with the same hierarchy but different templated names must not exist as they are identical.";
    /**
     * Names the link this section makes: one Gloop Service is bound to one HTTP method plus URL.
     */
    String OPERATIONS = "Describes a single API operation on a path. This section is used to map a Gloop Service to an HTTP request method and URL";
    /**
     * The double asterisks make the verb bold, and every per-method text from here to METHOD_TRACE
     * follows the same plain-string style.
     */
    String METHOD_GET ="The HTTP GET method is generally used to **read** (or retrieve) a representation of a resource. \n\n" +
        "If the request \"works\" (or doesn't throw an error), GET operations generally return a response in XML or JSON and an HTTP response code of 200 (Ok). In an error case, it most often returns a 404 (Not Found) or 400 (Bad Request). \n\n" +
        "According to the design of the HTTP specification, GET (along with HEAD) requests are used only to read data and not change it. Therefore, when used this way, they are considered safe. That is, they can be called without risk of data modification or corruption. Calling it once has the same effect as calling it 10 times, or none at all. \n\n" +
        "Additionally, since GET (and HEAD) operations are generally read-only, making multiple identical requests should end up having the same result as a single request. \n\n" +
        "Do not expose unsafe operations via GET—it should never modify any resources on the server.";
    String METHOD_POST ="The POST method is most-often utilized to **create** new resources. \n\n" +
        "On successful creation of a record, POST operations can return HTTP status 201 (Created), or 200 (Ok), returning a Location header with a link to the newly-created resource with the 201 HTTP status is sometimes done. \n\n" +
        "POST operations are generally neither safe nor read-only. It is therefore recommended for non read-only resource requests. Making two identical POST requests will most-likely result in two resources containing the same information.";
    String METHOD_DELETE ="DELETE is pretty easy to understand. It is used to **delete** a resource identified by a URI. On successful deletion, return HTTP status 200 (OK). \n\n" +
        "If you DELETE a resource, it's removed. Repeatedly calling DELETE on that resource ends up the same: the resource is gone. ";
    /**
     * Covers only the client-chosen-ID creation case for PUT and points to POST as the
     * alternative, so it does not describe PUT as a general update verb.
     */
    String METHOD_PUT = "However, PUT can also be used to create a resource in the case where the resource ID is chosen by the client instead of by the server. In other words, if the PUT is to a URI that contains" +
        " the value of a non-existent resource ID. Again, the request body contains a resource representation. Many feel this is convoluted and confusing. Consequently, this method of creation should be used sparingly, if at all. \n\n" +
        "Alternatively, use POST to create new resources and provide the client-defined ID in the body representation — presumably to a URI that doesn't include the ID of the resource ";
    String METHOD_OPTIONS ="Retrieves the HTTP methods and other options that are supported by a web server or an operation, without implying a resource action or initiating an operation retrieval.";
    String METHOD_PATCH ="PATCH is used for **modify** capabilities. The PATCH request sometimes only needs to contain the changes to the resource, not the complete resource.";
    String METHOD_HEAD ="Requests the same response as for a GET method call, but without the response body. This method is useful for retrieving information that is written in response headers, without having to transport the entire content.";
    String METHOD_TRACE ="Echoes back to the client whatever string has been sent to the server, and is used mainly for debugging purposes.";
    /**
     * Together with OPERATIONS, this describes which service is invoked when the operation's URL
     * is requested.
     */
    String OPERATION_SERVICE = "This is the Gloop Service that is to be called when a request is made to the URL represented by the Operation.";
    String OPERATION_TAGS = "A list of tags for API documentation control. Tags can be used for logical grouping of operations by resources or any other qualifier.";
    /**
     * OPERATION_DESC, DOCS_DESC, RESPONSE_DESC, PARAMETER_DESC and PATH_DESC all tell the user
     * that CommonMark is allowed in the described field.
     */
    String OPERATION_DESC = "A verbose explanation of the operation behavior. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation.";
    String OPERATION_SUMMARY = "A short summary of what the operation does.";
    String DOCS = "Additional external documentation for this operation.";
    String DOCS_URL = "The URL for the target documentation. Value must be in the format of a URL.";
    String DOCS_DESC = "A short description of the target documentation. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation.";
    /**
     * CONSUMES and PRODUCES both state that an empty value clears the global definition rather
     * than inheriting it, and they differ only in the case of "MAY".
     */
    String CONSUMES = "A list of MIME types the operation can consume. An empty value may be used to clear the global definition.";
    String PRODUCES = "A list of MIME types the operation can produce. An empty value MAY be used to clear the global definition.";
    /**
     * This text uses single "\n" breaks, not the "\n\n" used elsewhere. In CommonMark a single
     * newline is a soft break that usually renders as a space, so the text reads as one paragraph.
     * It describes the fallback: a null or non-numeric field value means a logged warning and
     * status 200.
     */
    String RESPONSE_CODE_FIELD = "This is the field that Gloop uses at runtime to \n" +
                                "determine which Response to use. Services used in Gloop Rest APIs must only return the status code in this property. If \n" +
                                "the value of the _Response Code Field_ is null, or not numeric, then a warning message will be logged and a response \n" +
                                "code of 200 will be assumed.";
    /**
     * Parameter identity is the pair of name and location, so two parameters may share a name if
     * their locations differ.
     */
    String PARAMETERS = "Describes a single operation parameter. A unique parameter is defined by a combination of a name and location.";
    /**
     * The one-payload rule stated here is repeated in PARAMETER_TYPE_FORM, which says form
     * parameters cannot sit beside a body parameter.
     */
    String BODY_PARAMETER = "The payload that's appended to the HTTP request. Since there can only be one payload, there can only be one body parameter.";
    String RESPONSES = "Describes a single response from an API Operation.";
    /**
     * RESPONSE_BODY picks one output property for the body, while RESPONSE_HEADERS maps a whole
     * model's properties to headers, with date and numeric properties written as date and numeric
     * headers.
     */
    String RESPONSE_BODY = "Gloop uses the value of this field to determine which output property will be written out to the response body.";
    String RESPONSE_HEADERS = "This field is used to map Gloop Models to HTTP Response Headers. Every property in the mapped model will be written out as a response header, where the propertyname" +
                " is the response header name, and the property value is the response header name. Date and numeric properties are automatically added as date and numeric headers," +
                " respectively";
    String RESPONSE_DESC = "A short description of the response. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation.";
    /**
     * The four quoted locations match the keys of the per-location texts further down.
     * PARAMETER_TYPE_FORM describes a further payload-based kind.
     */
    String PARAMETER_TYPE = "The location of the parameter. Possible values are \"query\", \"header\", \"path\" or \"cookie\". **Note:** Postman and Swagger do not support cookie parameters.";
    String PARAMETER_DESC = "A brief description of the parameter. This could contain examples of use. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation.";
    String PATH_DESC = "An optional string description, intended to apply to all operations in this path. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation." ;
    String PATH_SUMMARY = "An optional string summary, intended to apply to all operations in this path." ;
    /**
     * Unlike the field descriptions, this text and OPERATION_HAS_NO_RESPONSES are phrased as
     * problems. They cover a path with zero operations and an operation with zero responses,
     * because each needs at least one.
     */
    String PATH_HAS_NO_OPERATIONS = "There are no operations, a path requires at least one operation." ;
    String DEPRECATED_OPERATION = "Declares this operation to be deprecated. Consumers SHOULD refrain from usage of the declared operation." ;
    String OPERATION_HAS_NO_RESPONSES = "There are no responses, an operation requires at least one response.";


    /**
     * The per-location texts mix markup: single underscores or asterisks give italics and double
     * underscores give bold, as in the name=value pattern.
     */
    String PARAMETER_TYPE_QUERY = "Query parameters are the most common type of parameters. They appear at the end of the request URL after a question mark _(?)_, with different *name*=__value__ pairs separated by ampersands _(&)_. Query parameters can be required and optional.";
    String PARAMETER_TYPE_HEADER = "An API call may require that custom headers be sent with an HTTP request. OpenAPI lets you define custom request headers as in: __header parameters__.";
    /**
     * Code that reads this constant must use the identifier exactly as it is spelled here.
     */
    String PARMAETER_TYPE_COOKIE = "Operations can also pass parameters in the Cookie header, as Cookie: *name*=__value__. Multiple cookie parameters are sent in the same header, separated by a semicolon and space.";
    String PARAMETER_TYPE_PATH = "Path parameters are variable parts of a URL path. They are typically used to point to a specific resource within a collection, such as a user identified by ID. A URL can have several path parameters, each denoted with curly braces _{ }_.";
    /**
     * Form parameters are tied to two content types and are the only kind said to carry files.
     */
    String PARAMETER_TYPE_FORM ="Used to describe the payload of an HTTP request when either __application/x-www-form-urlencoded__, __multipart/form-data__ or both are used as the content type of the request _(in Swagger's definition, the consumes property of an operation)_. This is the only parameter type that can be used to send files, thus supporting the file type. Since form parameters are sent in the payload, they cannot be declared together with a body parameter for the same operation.";
    /**
     * The mock flag works with RESPONSE_BODY_MOCK_DATA and HEADERS_MOCK_DATA, whose texts say that
     * data is used only when this flag is true.
     */
    String OPERATION_MOCK = "When set to true, the operation response will be mocked instead of invoking the service.";
    String RESPONSE_BODY_MOCK_DATA = "Data used to mock the response’s body, used only when the operation mock property is set to true.";
    /**
     * This text covers headers, while RESPONSE_BODY_MOCK_DATA covers the body, and both depend on
     * OPERATION_MOCK being true.
     */
    String HEADERS_MOCK_DATA = "Data used to mock the response's headers, used only when the operation mock property is set to true";

}
