/*
 * Builds a zip archive on external storage that holds the user's text and picture notes for the
 * selected companies, talks and products, while a horizontal progress dialog tracks the work. The
 * constructor derives the archive path and the folder prefixes from string resources, and sizes
 * the dialog from the three ID sets in the selection map. onPreExecute shows the dialog,
 * doInBackground runs createZip, and onPostExecute dismisses the dialog. createZip writes
 * companies first, then talks, then products, which go inside their owning company's folder. The
 * result is the archive size in bytes, or 0 when nothing is written or an IOException occurs.
 */
package de.teldatix.android.eyeguidecf.activities.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.Flaggable;
import de.teldatix.android.eyeguidecf.data.model.Product;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip export task
 * 
 */
public class ExportZipTask extends AsyncTask<Void, Integer, Long>
{
	/**
	 * Maps the app's URI host strings for companies, talks and products to Sets of persistent IDs;
	 * the constructor and createZip both read all three keys.
	 */
	private HashMap selections;
	private final String appName;
	private final File zipFile;
	private final String companyDir;
	private final String eventDir;
	private final String productDir;
	private ProgressDialog progressDialog;

	/**
	 * Constructor
	 * @param selections what to export
	 * @param context Context to get data from
	 */
	public ExportZipTask(HashMap selections, Context context)
	{
		this.selections = selections;
		// Replacing the separator keeps the app name a single path segment, so "A/B" becomes "A_B"
		// in both the file name and the entry paths.
		this.appName = context.getString(R.string.app_name).replaceAll(File.separator, "_");
		// FileOutputStream opens without append, so each export overwrites the archive from the
		// previous run.
		this.zipFile = new File(Environment.getExternalStorageDirectory(), this.appName + ".zip");
		// Entry prefix shaped as appName/companyFolder/, under which each company gets its own
		// subfolder.
		this.companyDir = this.appName + File.separator + context.getString(R.string.zip_company_main_dir) + File.separator;
		this.eventDir = this.appName + File.separator + context.getString(R.string.zip_event_main_dir) + File.separator;
		// Has no app-name prefix because it is appended after a company folder path when products
		// are written.
		this.productDir = context.getString(R.string.zip_product_main_dir) + File.separator;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// One step per selected ID plus one; for example, 2 companies, 1 talk and 3 products give
		// a maximum of 7.
		progressDialog.setMax((((Set) selections.get(EyeGuideCFApp.getInstance().uriHostCompanies)).size()) + ((Set) selections.get(EyeGuideCFApp.getInstance().uriHostTalks)).size() + ((Set) selections.get(EyeGuideCFApp.getInstance().uriHostProducts)).size() + 1);
		progressDialog.setTitle(context.getString(R.string.export_general));
	}

	/**
	 * Removes special chars from Item & cutoff if needed to get a filename
	 * @param item talk, company or product
	 * @return a String usable as filename
	 */
	private String toFileName(Flaggable item)
	{
		String name = item.getName();
		// "\p{Punct}" covers ASCII punctuation, so "Müller & Co." becomes "Müller  Co" before the
		// umlaut step turns it into "Mueller  Co".
		name = name.replaceAll("\\p{Punct}", ""); // remove punctuations
		name = name.replaceAll("\\+", ""); // remove +
		name = name.replaceAll("ö", "oe").replaceAll("Ö", "Oe").replaceAll("ä", "ae").replaceAll("Ä", "Ae").replaceAll("Ü", "Ue").replaceAll("ü", "ue");
		// Names are capped at 32 characters after cleaning. Items whose names clean to the same
		// string get identical entry paths, and ZipOutputStream rejects a duplicate entry name
		// with a ZipException.
		if (name.length() > 32)
		{
			name = name.substring(0, 32);
		}
		return name;
	}

	/**
	 * Returns textnote as byte array
	 * @param item talk, company or product
	 * @return byte array for storing text as file
	 * @throws UnsupportedEncodingException
	 */
	private byte[] getTextBytes(Flaggable item) throws UnsupportedEncodingException
	{
		String s = DatabaseManager.INSTANCE.getNoteForRef(item);
		// Null means there is no note, and callers then skip the .txt entry.
		return s != null ? s.getBytes("UTF-8") : null;
	}

	protected Long createZip(final Void... ignore)
	{
		// A null or empty map skips all work and returns 0 without creating the archive.
		if (selections != null && !selections.isEmpty())
		{
			try
			{
				// The finally block closes zipOut, which also closes the buffered and file streams
				// beneath it.
				BufferedOutputStream zipBOut = new BufferedOutputStream(new FileOutputStream(zipFile));
				ZipOutputStream zipOut = new ZipOutputStream(zipBOut);
				try
				{
					Set<Integer> ids = (Set<Integer>) selections.get(EyeGuideCFApp.getInstance().uriHostCompanies);
					for (Integer id : ids) // companies first
					{
						// Progress is published before the lookup, so IDs with no matching record
						// still advance the bar.
						publishProgress(1);
						Company company = ContentDatabaseManager.INSTANCE.getCompanyByPersistentId(id.toString());
						if (company != null)
						{
							String name = this.toFileName(company);
							String targetDir = companyDir + name + File.separator;
							byte data[] = null;
							ZipEntry entry;
							if ((data = getTextBytes(company)) != null) // Text available?
							{
								entry = new ZipEntry(targetDir + name + ".txt");
								zipOut.putNextEntry(entry);
								zipOut.write(data);
								zipOut.closeEntry();
							}
							// Images?
							String[] picpaths = DatabaseManager.INSTANCE.getPicNotePaths(company);
							if (picpaths != null)
							{
								// Images 
								int i = 0;
								// Zero-pads the running index, so 0 becomes "0000" and 12 becomes
								// "0012", which gives Name_0000.jpg, Name_0001.jpg in the order
								// the paths are returned.
								DecimalFormat df = new DecimalFormat("0000");
								String currentPicDir = targetDir;
								for (String imgPath : picpaths)
								{
									String imgName = new StringBuilder(currentPicDir).append(name).append('_').append(df.format(i)).append(".jpg").toString();
									File f = new File(imgPath);
									// The buffer is sized from the file length, so each image is
									// written as one whole block.
									data = new byte[(int) f.length()];
									// try-with-resources closes each image stream even if reading
									// throws.
									try (BufferedInputStream in = new BufferedInputStream(f.toURI().toURL().openStream())) { in.read(data); }
									entry = new ZipEntry(imgName);
									zipOut.putNextEntry(entry);
									zipOut.write(data);
									zipOut.closeEntry();
									i++;
								}
							}
						}
					}
					// Talks go under the event folder, each in its own subfolder, with the same
					// text and image naming as companies.
					ids = (Set<Integer>) selections.get(EyeGuideCFApp.getInstance().uriHostTalks);
					for (Integer id : ids) // then talks
					{
						publishProgress(1);
						Log.d("eyeGuideCF", "ExportMainTask doinBackground Talk id " + id);
						Talk talk = ContentDatabaseManager.INSTANCE.getTalkByPersistentId(id.toString());
						if (talk != null)
						{
							String name = this.toFileName(talk);
							String targetDir = eventDir + name + File.separator;
							// Text available?
							byte[] data = null;
							ZipEntry entry;
							if ((data = getTextBytes(talk)) != null)
							{
								entry = new ZipEntry(targetDir + name + ".txt");
								zipOut.putNextEntry(entry);
								zipOut.write(data);
								zipOut.closeEntry();
							}
							// exports images for talk
							String[] picpaths = DatabaseManager.INSTANCE.getPicNotePaths(talk);
							if (picpaths != null)
							{
								int i = 0;
								DecimalFormat df = new DecimalFormat("0000");
								String currentPicDir = targetDir;
								for (String imgPath : picpaths)
								{
									String imgName = new StringBuilder(currentPicDir).append(name).append('_').append(df.format(i)).append(".jpg").toString();
									File f = new File(imgPath);
									data = new byte[(int) f.length()];
									try (BufferedInputStream in = new BufferedInputStream(f.toURI().toURL().openStream())) { in.read(data); }
									entry = new ZipEntry(imgName);
									zipOut.putNextEntry(entry);
									zipOut.write(data);
									zipOut.closeEntry();
									i++;
								}
							}
						}
					}
					// At last products
					ids = (Set<Integer>) selections.get(EyeGuideCFApp.getInstance().uriHostProducts);
					for (Integer id : ids)
					{
						publishProgress(1);
						Product product = ContentDatabaseManager.INSTANCE.getProductByPersistentId(id.toString());
						if (product != null)
						{
							// A product is placed in its owning company's folder; if that company
							// is not found, the product is skipped entirely.
							Company company = ContentDatabaseManager.INSTANCE.getCompanyById(product.getCompanyId());
							if (company != null)
							{
								String companyName = this.toFileName(company);
								String targetDir = companyDir + companyName + File.separator;
								// Product data
								String productName = this.toFileName(product);
								// The result looks like
								// appName/companyFolder/CompanyName/productFolder/, so products of
								// one company share one folder.
								targetDir = targetDir + productDir;
								byte[] data = null;
								// Text if available
								ZipEntry entry;
								if ((data = getTextBytes(product)) != null)
								{
									entry = new ZipEntry(targetDir + productName + ".txt");
									zipOut.putNextEntry(entry);
									zipOut.write(data);
									zipOut.closeEntry();
								}
								String[] picpaths = DatabaseManager.INSTANCE.getPicNotePaths(product);
								if (picpaths != null)
								{
									// Export images for product
									int i = 0;
									DecimalFormat df = new DecimalFormat("0000");
									String currentPicDir = targetDir;
									for (String imgPath : picpaths)
									{
										// Images are named after the product rather than the
										// company, which keeps the images of different products
										// apart within the shared folder.
										String imgName = new StringBuilder(currentPicDir).append(productName).append('_').append(df.format(i)).append(".jpg").toString();
										File f = new File(imgPath);
										data = new byte[(int) f.length()];
										try (BufferedInputStream in = new BufferedInputStream(f.toURI().toURL().openStream())) { in.read(data); }
										entry = new ZipEntry(imgName);
										zipOut.putNextEntry(entry);
										zipOut.write(data);
										zipOut.closeEntry();
										i++;
									}
								}
							}
						}
					}
				}
				finally
				{
					// Closing writes the zip central directory; the archive is unreadable without
					// it.
					zipOut.close();
				}
				// The length is read after close, so it counts the finished archive.
				return zipFile.length();
			}
			catch (IOException ex)
			{
				// The exception is logged, and control falls through to return 0.
				Logger.getLogger(ExportZipTask.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return 0L;
	}

	@Override
	protected Long doInBackground(final Void... params)
	{
		return createZip(params);
	}

	@Override
	protected void onPostExecute(final Long result)
	{
		// The dialog is dismissed whatever the result, including 0 after a failure.
		this.dismissProgress(result);
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(final Integer... progress)
	{
		this.updateProgress(progress);
	}

	protected void dismissProgress(final Long result)
	{
		progressDialog.dismiss();
	}

	protected void updateProgress(final Integer... progress)
	{
		// createZip always publishes 1, so each call advances the bar by one step.
		progressDialog.incrementProgressBy(progress[0]);
	}
}
