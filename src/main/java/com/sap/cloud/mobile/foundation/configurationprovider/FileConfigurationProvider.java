package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides configuration data loaded from a file.  The name of the file is application specific and does not
 * require an extension.  By default the file name expected is &quot;configurationprovider&quot;, however the
 * user may override this by providing a different filename in the constructor.
 *
 * If the file is not found this provider returns no errors.
 *
 */
public class FileConfigurationProvider implements ConfigurationProvider {

	static final String DEFAULT_FILE_NAME = "configurationprovider";
	private static Logger logger = LoggerFactory.getLogger(FileConfigurationProvider.class);

	// Maximum filesize is 2.5MB
	private static final int MAX_FILESIZE = 2_500_000;
	private Resources applicationResources;
	private String filename = DEFAULT_FILE_NAME;
	private String packageName = "";


	/**
	 * Creates a FileConfigurationProvider object.
	 *
	 * @param context The Application Context
	 */
	public FileConfigurationProvider(Context context) {
		applicationResources = context.getResources();
		packageName = context.getPackageName();
	}


	/**
	 * Creates a FileConfigurationProvider object with a user specified input file name.  The
	 * file name should be a valid file resource name without an extension.
	 * 
	 * @param context The Application Context
	 * @param filename The name of the file to use as input
	 */
	public FileConfigurationProvider(Context context, String filename) {
		applicationResources = context.getResources();
		packageName = context.getPackageName();
		this.filename = filename;
	}


	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#getProviderIdentifier()
	 */
	@Override
	public ProviderIdentifier getProviderIdentifier() {
		return ProviderIdentifier.FILE_CONFIGURATION_PROVIDER;
	}

	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#getExpectedInput()
	 */
	@Override
	public ProviderInputs getExpectedInput() {
		return new ProviderInputs();
	}

	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#provideConfiguration(ProviderInputs)
	 */
	@Override
	public ProviderConfiguration provideConfiguration(ProviderInputs input) {
		ProviderConfiguration result;
		JSONObject jsonFileContents;
		String strFileContents;
		int nResourceID;

		// getIdentifier returns 0 when no raw resource of that name exists.
		nResourceID = applicationResources.getIdentifier(filename, "raw", packageName);
		if (nResourceID == 0) {
			// A missing file counts as success with no data, so later providers can still be
			// tried.
			result = new ProviderConfiguration();
		} else {
			strFileContents = getConfigurationFileContents(nResourceID);
			if (strFileContents == null) {
				result = new ProviderConfiguration(ConfigurationProviderError.FILE_READ_ERROR);
			} else if ("".equals(strFileContents)) {
				result = new ProviderConfiguration(ConfigurationProviderError.NO_DATA_FOUND);
			} else {
				logger.debug("Successfully read resource file '{}': {}", filename, strFileContents);
				try {
					jsonFileContents = new JSONObject(strFileContents);
					result = new ProviderConfiguration(jsonFileContents);
				} catch (JSONException jsonException) {
					logger.error("Failed to deserialize '{}': {}", filename, jsonException);
					result = new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_JSON);
				}
			}
		}

		return result;
	}

	/**
	 * Reads the configuration file contents into a String and returns the value.
	 *
	 * @param fileResourceId The Android Resource ID value
	 *
	 * @return The String containing the configuration file contents, or null if it could not be read
	 */
	private String getConfigurationFileContents(int fileResourceId) {
		String fileContent = null;

		try (InputStream inputStream = applicationResources.openRawResource(fileResourceId);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
			StringWriter output = new StringWriter();
			// Reads 1000 characters at a time.
			char[] buffer = new char[1000];
			int numRead;

			numRead = reader.read(buffer, 0, buffer.length);
			int totalRead = 0;
			// A read of 0 or -1 ends the loop, and so does passing the limit.
			while (numRead > 0 && totalRead <= MAX_FILESIZE) {
				totalRead += numRead;
				// The chunk that pushes the total past the limit is not written and no further
				// read happens, so the loop exits on the next check.
				if (totalRead <= MAX_FILESIZE) {
					output.write(buffer, 0, numRead);
					numRead = reader.read(buffer, 0, buffer.length);
				}
			}

			// An oversized file returns null, which the caller reports as FILE_READ_ERROR.
			if (totalRead > MAX_FILESIZE) {
				logger.error("Resource size limit exceeded '{}': {}", filename, MAX_FILESIZE);
			} else {
				fileContent = output.toString();
			}
		} catch (IOException ioException) {
			logger.error("Failed to read '{}': {}", filename, ioException);
			fileContent = null;
		}

		return fileContent;
	}

}
