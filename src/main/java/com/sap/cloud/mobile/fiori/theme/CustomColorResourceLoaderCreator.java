/*
 * Turns a resource-id-to-color map into a ResourcesLoader. CustomColorTableCreator encodes the map
 * as a resource table. The table is written into an anonymous in-memory file and loaded with
 * ResourcesProvider.loadFromTable. Any failure, or an empty table, gives null, which makes the
 * caller report that no colors were applied.
 */
package com.sap.cloud.mobile.fiori.theme;

import android.content.Context;
import android.content.res.loader.ResourcesLoader;
import android.content.res.loader.ResourcesProvider;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

public final class CustomColorResourceLoaderCreator {

   private CustomColorResourceLoaderCreator() {}

   private static final String TAG = CustomColorResourceLoaderCreator.class.getSimpleName();

   public static ResourcesLoader create(Context context, Map<Integer, Integer> colorIdMap) {
      final byte[] table;
      try {
         table = CustomColorTableCreator.create(context, colorIdMap);
         Log.i(TAG, "Table created, length: " + table.length);
         // An empty table leaves nothing to load, so no loader is made.
         if (table.length == 0) {
            return null;
         }
      } catch (final Exception e) {
         Log.e(TAG, "Failed to create the ColorResourcesTableCreator.", e);
         return null;
      }

      // Write the table to an in-memory file and load it as a resources provider
      FileDescriptor fd = null;
      try {
         // memfd_create gives a file that exists only in memory, and its name is only a label.
         fd = Os.memfd_create("temp.arsc", 0);
         try (final OutputStream stream = new FileOutputStream(fd)) {
            stream.write(table);
            // loadFromTable takes a ParcelFileDescriptor, so the raw descriptor is duplicated. The
            // duplicate is closed by try-with-resources, and the original is closed in the finally
            // block.
            try (final ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fd)) {
               final ResourcesLoader resourcesLoader = new ResourcesLoader();
               final ResourcesProvider resourcesProvider = ResourcesProvider.loadFromTable(pfd, null);
               resourcesLoader.addProvider(resourcesProvider);
               return resourcesLoader;
            }
         }
      } catch (final Exception e) {
         Log.e(TAG, "Failed to create the ColorResourcesTableCreator.", e);
         return null;
      } finally {
         if (fd != null) {
            try {
               Os.close(fd);
            } catch (final Exception e) {
               Log.e(TAG, "Failed to create the ColorResourcesTableCreator.", e);
               return null;
            }
         }
      }
   }
}
