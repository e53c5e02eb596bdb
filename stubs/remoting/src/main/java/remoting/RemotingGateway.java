// Stand-in for the Flash Remoting gateway, the host program in front of the server's remoting
// path (/servlet/remoting). It decodes the AMF request (AMF0 or AMF3, with BlazeDS; arrays as
// lists, as the gateway hands them), and for each body calls the server's servlet with the body's
// arguments (action or list of actions, ticket, parameters) in the request attribute FLASH.PARAMS,
// then encodes the map the server left in FLASH.RESULT as that body's answer (<response>/onResult;
// /onStatus with no result).
package remoting;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ActionContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.AmfMessageDeserializer;
import flex.messaging.io.amf.AmfMessageSerializer;
import flex.messaging.io.amf.MessageBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemotingGateway extends HttpServlet {
    private static final long serialVersionUID = 1L;
    public static final String PARAMS = "FLASH.PARAMS";
    public static final String RESULT = "FLASH.RESULT";

    private final String target;

    /** target: the name of the servlet (in this web application) that serves the calls */
    public RemotingGateway(String target) {
        this.target = target;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        SerializationContext context = new SerializationContext();
        context.legacyCollection = true;
        ActionMessage request = new ActionMessage();
        AmfMessageDeserializer in = new AmfMessageDeserializer();
        in.initialize(context, req.getInputStream(), null);
        try {
            in.readMessage(request, new ActionContext());
        } catch (ClassNotFoundException e) {
            throw new ServletException(e);
        }

        ActionMessage response = new ActionMessage(request.getVersion());
        for (int i = 0; i < request.getBodyCount(); i++) {
            MessageBody body = request.getBody(i);
            Object args = body.getData();
            req.setAttribute(PARAMS, args instanceof Object[] ? Arrays.asList((Object[]) args) : args);
            req.removeAttribute(RESULT);
            getServletContext().getNamedDispatcher(target).include(req, resp);
            Object result = req.getAttribute(RESULT);
            response.addBody(new MessageBody(body.getResponseURI() + (result == null ? "/onStatus" : "/onResult"), "null", result));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AmfMessageSerializer serializer = new AmfMessageSerializer();
        serializer.initialize(context, out, null);
        serializer.writeMessage(response);
        resp.setContentType("application/x-amf");
        resp.setContentLength(out.size());
        out.writeTo(resp.getOutputStream());
    }
}
