/*
 * Validates a PDF2Connect command, which must have exactly two elements. The second must be a path
 * that FileUtil.isValidPath accepts and must have a pdf extension.
 */
package com.lanvadex.airspeed.util.commandvalidation;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.FileUtil;

import org.apache.commons.io.FilenameUtils;

/**
* Instances of this class are used to validate the parameters in a PDF2Connect command.
*
 */
public final class Pdf2ConnectCommandValidation extends CommandValidation {

    public static final String COMMAND = FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "PDF2Connect\\PDF2Connect.exe");
    private static final int COMMAND_LENGTH = 2;
    private static final String PDF_PATH = "pdf-path";

    @Override
    protected void validateParams(String[] cmd) throws StatusException.Invalid {
        // The length is checked first so that cmd[1] can be read without going out of bounds;
        // cmd[0] is not inspected here.
        if (cmd.length != COMMAND_LENGTH) {
            throw new StatusException.Invalid.Range("command-length", 0, COMMAND_LENGTH, COMMAND_LENGTH);
        }
        String pdfPath = cmd[1];
        if (!FileUtil.isValidPath(pdfPath)) {
            throw new StatusException.Invalid.NotAllowed(PDF_PATH, 0);
        }
        // getExtension takes the text after the last dot and the compare ignores case, so "a.PDF"
        // passes while "a.pdf.exe" yields "exe" and is refused.
        String extn = FilenameUtils.getExtension(pdfPath);
        if (!"pdf".equalsIgnoreCase(extn)) {
            throw new StatusException.Invalid.NotAllowed(PDF_PATH, 0);
        }
        return;
    }

}
