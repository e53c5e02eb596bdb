package com.lanvadex.airspeed.util.commandvalidation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.lanvadex.airspeed.StatusException;

/**
 * Checks a command line before the server runs it (SHELL_COMMANDS_VALIDATION): the command's
 * executable selects the validator written for it, which checks the parameters. Commands without
 * a validator are run unchecked.
 */
public abstract class CommandValidation {
	private static final Logger logger = LogManager.getLogger(CommandValidation.class);

	/**
	 * Checks cmd with the validator of its executable (cmd[0]).
	 *
	 * @throws StatusException.Invalid when the command or one of its parameters is not allowed
	 */
	public static void validateCommand(String[] cmd) throws StatusException.Invalid {
		// A missing command or executable is rejected, not passed on unchecked.
		if (cmd == null || cmd.length == 0 || cmd[0] == null) {
			throw new StatusException.Invalid.Missing("command", 0);
		}
		// The executable is normalized the same way as the map keys, so "bin//convert" and
		// "bin/./convert" select the same validator. The lookup is case sensitive.
		CommandValidation validator = getValidators().get(normalize(cmd[0]));
		if (validator == null) {
			logger.debug("CommandValidation: no validator for " + cmd[0]);
			return;
		}
		validator.validateParams(cmd);
		// Runs after the main check, which already saw the last value of each repeated option.
		validateRepeatedParams(validator, cmd);
	}

	/**
	 * getParams keeps the last value of an option given more than once, so the command is also
	 * checked with each earlier value of such an option in the place of the later ones.
	 */
	private static void validateRepeatedParams(CommandValidation validator, String[] cmd) throws StatusException.Invalid {
		for (int i = 1; i < cmd.length; i++) {
			if (!isOption(cmd[i])) {
				continue;
			}
			// The value of option i as getParams would read it there, with "" when it has none.
			String value = i + 1 < cmd.length && !isOption(cmd[i + 1]) && cmd[i + 1] != null ? cmd[i + 1] : "";
			String[] copy = cmd.clone();
			boolean repeated = false;
			for (int j = i + 1; j + 1 < cmd.length; j++) {
				// For example, [exe, -a, 1, -a, 2] is first checked with -a=2, then checked again
				// as [exe, -a, 1, -a, 1].
				if (cmd[i].equals(cmd[j]) && !isOption(cmd[j + 1])) {
					copy[j + 1] = value;
					repeated = true;
				}
			}
			if (repeated) {
				validator.validateParams(copy);
			}
		}
	}

	/**
	 * The validators by executable. The executables' paths depend on BIN_PATH, so the map is
	 * built when a command is checked.
	 */
	private static Map<String, CommandValidation> getValidators() {
		Map<String, CommandValidation> validators = new HashMap<String, CommandValidation>();
		validators.put(normalize(ConvertCommandValidation.COMMAND), new ConvertCommandValidation());
		validators.put(normalize(ConvertPdfCommandValidation.COMMAND), new ConvertPdfCommandValidation());
		validators.put(normalize(CommandLineConverterCommandValidation.COMMAND), new CommandLineConverterCommandValidation());
		validators.put(normalize(CommandLineConverterCommandValidationOld.COMMAND), new CommandLineConverterCommandValidationOld());
		validators.put(normalize(Pdf2ConnectCommandValidation.COMMAND), new Pdf2ConnectCommandValidation());
		validators.put(normalize(PptConverterCommandValidation.COMMAND), new PptConverterCommandValidation());
		validators.put(normalize(SwfInfoCommandValidation.COMMAND), new SwfInfoCommandValidation());
		validators.put(normalize(UnixConsoleCommandValidation.COMMAND), new UnixConsoleCommandValidation());
		validators.put(normalize(WindowsConsoleCommandValidation.COMMAND), new WindowsConsoleCommandValidation());
		return validators;
	}

	private static String normalize(String executable) {
		String path = FilenameUtils.separatorsToUnix(executable.trim());
		// normalize drops "." and ".." segments and doubled separators. It returns null when ".."
		// climbs above the root; the unix-separated path is used then.
		String normalized = FilenameUtils.normalize(path, true);
		return normalized != null ? normalized : path;
	}

	/**
	 * Checks the parameters of the command; cmd[0] is the executable.
	 */
	protected abstract void validateParams(String[] cmd) throws StatusException.Invalid;

	/**
	 * The options of the command and their values. An option is an argument starting with '-'
	 * ("-resize", "-rf"; a negative number is a value) or a switch of a '/' and letters only
	 * ("/Q", "/TEMP"). The argument after an option is its value unless it is an option itself;
	 * an option without a value maps to "". Other arguments are left out.
	 */
	protected Map<String, String> getParams(String[] cmd) {
		// Insertion order is kept. A repeated option keeps its first position but gets its last
		// value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		int i = 1;
		while (i < cmd.length) {
			String arg = cmd[i];
			if (isOption(arg)) {
				String value = "";
				if (i + 1 < cmd.length && !isOption(cmd[i + 1])) {
					value = cmd[i + 1] == null ? "" : cmd[i + 1];
					i++;
				}
				params.put(arg, value);
			}
			i++;
		}
		return params;
	}

	private static boolean isOption(String arg) {
		if (arg == null || arg.length() < 2) {
			return false;
		}
		if (arg.charAt(0) == '-') {
			// "-5" and "-1.5" are values, not options. A lone "-" is neither.
			return !arg.substring(1).matches("\\d+(\\.\\d+)?");
		}
		// Only '/' and letters, so a path such as "/tmp/x" is a value, not a switch.
		return arg.charAt(0) == '/' && arg.substring(1).matches("[A-Za-z]+");
	}

	/**
	 * Checks that value is a whole number of 0 or more.
	 *
	 * @throws StatusException.Invalid.NotAllowed naming field otherwise
	 */
	protected void validateIntegerValue(String value, String field) throws StatusException.Invalid {
		// At most 9 digits, so the value always fits in an int: 999999999 is below 2147483647.
		// Whitespace around the digits is allowed, and a sign is not.
		if (value == null || !value.trim().matches("\\d{1,9}")) {
			throw new StatusException.Invalid.NotAllowed(field, 0);
		}
	}
}
