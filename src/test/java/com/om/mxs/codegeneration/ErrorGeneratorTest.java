/*
 * Runs ErrorGenerator on the error definitions file and checks what it writes. The first test
 * generates MxsErrors.java and ErrorMapping.java, compiles them, loads them in a separate class
 * loader and compares every public constant and its message with the API classes on the test class
 * path. The second test checks the C header and cpp outputs, then a small definitions file with a
 * long name and message.
 */
package com.om.mxs.codegeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

import com.om.mxs.client.api.ErrorMapping;
import com.om.mxs.client.api.MxsErrors;

public class ErrorGeneratorTest
{
	@Test
	public void generatedJavaEqualsTheApiTables() throws Exception
	{
		File out = Files.createTempDirectory("errgen").toFile();
		ErrorGenerator.main(new String[] { "-java", "src/main/errors/mxserrors.def", out.getPath() });
		File mxsErrors = new File(out, "MxsErrors.java");
		File mapping = new File(out, "ErrorMapping.java");
		// The compiler returns 0 on success and writes the classes into out.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
				mxsErrors.getPath(), mapping.getPath()));
		// A null parent keeps the loader off the application class path, so loadClass returns the
		// freshly compiled classes rather than the API ones of the same name.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toURI().toURL() }, null))
		{
			Class<?> generated = loader.loadClass("com.om.mxs.client.api.MxsErrors");
			Method message = loader.loadClass("com.om.mxs.client.api.ErrorMapping").getMethod("getErrorMessage", int.class);
			// Every public field of the API class is read as a static int and must have the same
			// value and message in the generated class.
			for (Field f : MxsErrors.class.getFields())
			{
				int code = f.getInt(null);
				assertEquals(f.getName(), code, generated.getField(f.getName()).getInt(null));
				assertEquals(f.getName(), ErrorMapping.getErrorMessage(code), message.invoke(null, code));
			}
			// Equal field counts show the generated class adds no constants.
			assertEquals(MxsErrors.class.getFields().length, generated.getFields().length);
		}
	}

	@Test
	public void headerAndCppAreWritten() throws Exception
	{
		File out = Files.createTempDirectory("errgen").toFile();
		ErrorGenerator.main(new String[] { "-h", "src/main/errors/mxserrors.def", out.getPath() });
		ErrorGenerator.main(new String[] { "-def", "src/main/errors/mxserrors.def", out.getPath() });
		String header = new String(Files.readAllBytes(new File(out, "mxserrors.h").toPath()), "UTF-8");
		assertTrue(header.contains("MXSERR_OBJECTOFFLINE"));
		assertTrue(new File(out, "ErrorMapping.cpp").length() > 0);

		String name = "AVERYLONGERRORNAMEOFTHIRTYCHARS", message = "A message that is longer than eighty characters, as some error messages may well be";
		File def = new File(out, "long.def");
		// One line per error in the form category:::NAME:::message, with one entry each for
		// client, network and server.
		Files.write(def.toPath(), ("client:::" + name + ":::" + message + "\nnetwork:::N:::n\nserver:::S:::s\n").getBytes("UTF-8"));
		ErrorGenerator.main(new String[] { "-h", def.getPath(), out.getPath() });
		ErrorGenerator.main(new String[] { "-java", def.getPath(), out.getPath() });
		header = new String(Files.readAllBytes(new File(out, "mxserrors.h").toPath()), "UTF-8");
		assertTrue(header.contains("#define MXSERR_" + name + " "));
		// The first client error is defined as offset 0 from MXSERR_CLIENT.
		assertTrue(header.contains("(MXSERR_CLIENT+0)"));
		assertTrue(header.contains("/**< " + message + " */"));
		String java = new String(Files.readAllBytes(new File(out, "MxsErrors.java").toPath()), "UTF-8");
		// In the Java output the name is followed directly by '=', with no space.
		assertTrue(java.contains("MXSERR_" + name + "="));
		assertTrue(java.contains("MXSERR_CLIENT+0;"));
	}
}
