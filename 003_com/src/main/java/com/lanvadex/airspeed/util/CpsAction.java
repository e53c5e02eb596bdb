/*
 * Responds to a request that CSRFGuard has rejected. Requests whose URI does not contain api/xml
 * are redirected to the error page named by the action's Page parameter. Requests whose URI does
 * contain api/xml get a small XML body that carries a NoAccess status and a csrf flag.
 */
package com.lanvadex.airspeed.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.csrfguard.CsrfGuard;
import org.owasp.csrfguard.CsrfGuardException;
import org.owasp.csrfguard.action.AbstractAction;

/**
 * CSRFGuard action that redirects to the configured error page, or answers
 * XML API requests with a NoAccess result.
 *
 */
public class CpsAction extends AbstractAction
{
    @Override
    public void execute( HttpServletRequest request , HttpServletResponse response , CsrfGuardException csrfe , CsrfGuard csrfGuard ) throws CsrfGuardException
    {
        // Read from the action's configured parameters; it is used only in the redirect branch.
        String errorPage = getParameter( "Page" );

        if( !request.getRequestURI().contains("api/xml") )
        {
            try
            {
                response.sendRedirect( errorPage );
            }
            catch( IOException ioe )
            {
                // I/O failures are wrapped in CsrfGuardException, the only checked exception this
                // method may throw.
                throw new CsrfGuardException( ioe );
            }
        }
        else
        {
            OutputStream output = null;
            PrintWriter writer = null;
            
            try
            {
                output = response.getOutputStream();
                writer = new PrintWriter( output );
                StringBuilder res = new StringBuilder();
                // The body is built as one string and written through a PrintWriter over the raw
                // stream. No content type or status code is set here.
                res.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                res.append("<results csrf=\"true\">");
                res.append("<status code=\"NoAccess\" subcode=\"Denied\" />");
                res.append( "</results>" );
                writer.write( res.toString() );
                writer.flush();
            }
            catch( IOException e )
            {
                throw new CsrfGuardException("Couldn't write to response." , e);
            }
            finally {
                try
                {
                    // The stream is closed before the writer. A failure while closing it is
                    // rethrown, and the writer close below is then skipped.
                    output.close();
                }
                catch( IOException e )
                {
                    throw new CsrfGuardException("Error closing OutputStream." , e);
                }
                writer.close();
            }
        }
    }
}
