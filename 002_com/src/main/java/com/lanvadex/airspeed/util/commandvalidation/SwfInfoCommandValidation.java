/*
 * Checks a swfinfo command array before it runs. The array must hold exactly the command and one
 * path, the path must pass FileUtil.isValidPath, and the path's extension must be swf.
 */
package com.lanvadex.airspeed.util.commandvalidation;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.FileUtil;

import org.apache.commons.io.FilenameUtils;

public final class SwfInfoCommandValidation extends CommandValidation
{
    public static final String COMMAND = ConfigProperty.binPath + "swfinfo";

    // constraints
    private static final int COMMAND_LENGTH = 2;

    private static final String SWF_PATH = "swf-path";

    @Override
    protected void validateParams(String[] cmd) throws StatusException.Invalid
    {
        // cmd[1] is read below only after this length test guarantees that it exists.
        if (cmd.length != COMMAND_LENGTH)
        {
            throw new StatusException.Invalid.Range("command-length", 0, COMMAND_LENGTH, COMMAND_LENGTH);
        }

        // validate swf path
        String swfPath = cmd[1];
        if (!FileUtil.isValidPath(swfPath))
        {
            throw new StatusException.Invalid.NotAllowed(SWF_PATH, 0);
        }

        // The extension is the text after the last dot and is compared ignoring case, so
        // "clip.SWF" passes, while "clip.swf.txt" and a path with no dot fail.
        String extn = FilenameUtils.getExtension(swfPath);
        if (!"swf".equalsIgnoreCase(extn))
        {
            throw new StatusException.Invalid.NotAllowed(SWF_PATH, 0);
        }
    }
}
