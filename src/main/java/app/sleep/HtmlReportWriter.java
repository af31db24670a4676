/*
 * Writes a standalone XHTML report to a file. The constructor writes the head, copying the
 * stylesheet stream in line by line, then the report_title heading and the current date and time.
 * Callers then open a table with beginTable, add two-column rows with addRow, and close it with
 * endTable, repeating for each table. I/O errors never throw out of these methods; they set
 * failed, which the caller has to check.
 */
package app.sleep;

import android.text.format.DateFormat;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public final class HtmlReportWriter {

    /**
     * Set to null when the constructor fails.
     */
    public BufferedWriter writer;
    public final AppCompatActivity context;
    /**
     * Tracks an open table so that endTable writes the closing tags only once per beginTable.
     */
    public boolean inTable = false;
    /**
     * Counts the rows written since the last beginTable; its parity picks the stripe class, so
     * every table starts with a tr-even row.
     */
    public int rowCount = 0;
    /**
     * Sticky error flag: any IOException sets it, and nothing here clears it.
     */
    public boolean failed = false;

    public final void addRow(String label, String data) {
        try {
            writer.write("<tr class=\"");
            // Example: rows 0, 1 and 2 get tr-even, tr-odd and tr-even.
            writer.write((rowCount % 2 == 0) ? "tr-even" : "tr-odd");
            writer.write("\">");
            writeLabelCell(label);
            // data is inserted verbatim, so callers may pass markup in it.
            writer.write("<td class=\"td-result\">" + data + "</td>");
            writer.write("</tr>");
            writer.newLine();
            // Incremented only after the whole row is written, so a failed write leaves the count
            // and the striping unchanged.
            ++rowCount;
        } catch (IOException e) {
            failed = true;
        }
    }

    public HtmlReportWriter(File file, InputStream stylesheet, AppCompatActivity context) {
        this.context = context;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
            writer.newLine();
            writer.write("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
            writer.newLine();
            writer.write("<head>");
            writer.newLine();
            writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
            writer.newLine();
            String title = context.getResources().getString(R.string.report_title);
            writer.write("<title>" + title + "</title>");
            writer.newLine();
            writer.write("<style type=\"text/css\">");
            writer.newLine();

            // Copy the stylesheet into the page
            BufferedReader reader = new BufferedReader(new InputStreamReader(stylesheet));
            // The finally closes the stylesheet reader even if a write fails partway through the
            // copy.
            try {
                String line = reader.readLine();
                while (line != null) {
                    writer.write(line);
                    writer.newLine();
                    line = reader.readLine();
                }
            } finally {
                reader.close();
            }

            writer.write("</style>");
            writer.newLine();
            writer.write("</head>");
            writer.newLine();
            writer.write("<body>");
            writer.newLine();
            writer.write("<h1>" + title + "</h1>");

            // Uses the device's locale-dependent long date format and time format.
            java.text.DateFormat dateFormat = DateFormat.getLongDateFormat(context);
            java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
            Calendar now = Calendar.getInstance();
            writer.write("<p>" + dateFormat.format(now.getTime()) + " " + timeFormat.format(now.getTime()) + "</p>");
            writer.newLine();
        } catch (IOException ex) {
            // On failure, a writer that was already opened is closed before it is dropped.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            writer = null;
            failed = true;
        }
    }

    // Leading tabs select the indentation level of the label cell
    public final void writeLabelCell(String label) throws IOException {
        int i = 0;
        while (label.length() > i && label.charAt(i) == '\t') ++i;
        // Example: "\t\tSleep" counts i = 2 and is written with class td-label-2 and text "Sleep";
        // a label with no leading tab gets class td-label.
        if (i == 0) {
            writer.write("<td class=\"td-label\">" + label + "</td>");
        } else {
            writer.write("<td class=\"td-label-" + i + "\">" + label.substring(i) + "</td>");
        }
    }

    public final void beginTable(String title) {
        try {
            writer.write("<table>");
            writer.newLine();
            writer.write("<thead><tr><th colspan='2'>" + title + "</th></tr></thead>");
            writer.newLine();
            writer.write("<tbody>");
            writer.newLine();
        } catch (IOException e) {
            failed = true;
        }
        // Set even when the writes failed, so a later endTable still tries to close the table.
        inTable = true;
        rowCount = 0;
    }

    public final void endTable() {
        // Writes nothing when no table is open, so repeated calls add no extra closing tags.
        if (inTable) {
            try {
                writer.write("</tbody>");
                writer.newLine();
                writer.write("</table>");
                writer.newLine();
            } catch (IOException e) {
                failed = true;
            }
            inTable = false;
        }
    }

}
