/*
 * Validates a PptConverter command. It must have exactly two elements, and the second must be a
 * path that FileUtil.isValidPath accepts with a ppt extension.
 */
package com.lanvadex.airspeed.util.commandvalidation;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.FileUtil;

import org.apache.commons.io.FilenameUtils;

/**
* Instances of this class are used to validate the parameters in a PptConverter command.
*
 */
public final class PptConverterCommandValidation extends CommandValidation {

    public static final String COMMAND = FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "producer\\PptConverter.exe");
    private static final int COMMAND_LENGTH = 2;
    private static final String PPT_PATH = "ppt-path";

   @Override
   protected void validateParams(String[] cmd) throws StatusException.Invalid {
         // Checking the length first guarantees cmd[1] exists before it is read; the first element
         // is not examined.
         if (cmd.length != COMMAND_LENGTH) {
           throw new StatusException.Invalid.Range("command-length", 0, COMMAND_LENGTH, COMMAND_LENGTH);
        }
        String pptPath = cmd[1];
        if (!FileUtil.isValidPath(pptPath)) {
            throw new StatusException.Invalid.NotAllowed(PPT_PATH, 0);
        }
        // Only the text after the last dot counts, compared without case, so "deck.PPT" passes but
        // "deck.pptx" yields "pptx" and is refused.
        String extnPpt = FilenameUtils.getExtension(pptPath);
        if (!"ppt".equalsIgnoreCase(extnPpt)) {
            throw new StatusException.Invalid.NotAllowed(PPT_PATH, 0);
        }
        return;
   }

}
