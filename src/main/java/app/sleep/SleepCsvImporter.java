package app.sleep;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import labels.BedtimeLabelFormatter;

public abstract class SleepCsvImporter {

	public final CsvImportThread importConfig;

	public final DateFormat fallbackDateFormat;

	public final SimpleDateFormat dateTimeFormat;

	public final String[] fields;

	public final SelectionSet activity;

	public final BedtimeLabelFormatter hindrances;

	public final RuleList dreams;

	public final SelectionSet tags;

	public final RuleList holes;

	public int duplicateCount;

	public int parseCount;

	public int parseErrors;

	public int cursor;

	public boolean parsing;

	public SleepCsvImporter(CsvImportThread importThread, int fieldCount) {
		this.importConfig = importThread;
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mmZ", FormatConstants.LOCALE_US);
		fallbackDateFormat = DateFormat.getDateTimeInstance(0, 0);
		parseCount = 0;
		parseErrors = 0;

		Context context = importThread.context;

		this.activity = new SelectionSet(context.getApplicationContext(), 0);

		this.hindrances = new BedtimeLabelFormatter(importThread.context.getApplicationContext(), 14);

		this.tags = new SelectionSet(importThread.context.getApplicationContext(), 1);

		this.holes = new RuleList(1);

		this.fields = new String[fieldCount];

		importThread.context.getApplicationContext();
		this.dreams = new RuleList(0);

	}

	public abstract boolean parseRow(SQLiteDatabase paramSQLiteDatabase, String paramString);

	public final Date parseDate(String parseText) {
		++parseCount;

		try {
			return dateTimeFormat.parse(parseText);
		} catch (ParseException dateError) {
			// fall back to the locale's date format
		}

		try {
			return fallbackDateFormat.parse(parseText);
		} catch (ParseException fallbackError) {
			++parseErrors;
			return null;
		}
	}

	public final void readPlainField(String row, int index) {
		this.fields[index] = null;

		if (this.parsing && this.cursor < row.length()) {

			// IGNORE LEADING COMMA
			if (row.charAt(this.cursor) == ',') {
				++this.cursor;
			}

			if (this.cursor >= row.length()) {
				this.parsing = false;
				return;
			}

			int commaIndex = row.indexOf(',', this.cursor);
			if (commaIndex != -1) {
				fields[index] = row.substring(this.cursor, commaIndex);
				this.cursor = commaIndex;
			} else {
				this.parsing = false;
			}
		} else {
			this.parsing = false;
		}
	}

	public final void readQuotedField(String row, int index) {
		this.fields[index] = null;

		if (this.parsing && this.cursor < row.length()) {
			if (row.charAt(this.cursor) == ',') {
				++this.cursor;
			}

			if (this.cursor >= row.length()) {
				this.parsing = false;
				return;
			}

			if (row.charAt(this.cursor) != '\"') {
				this.parsing = false;
				return;
			}

			int endQuotationIndex = row.indexOf('\"', 1 + this.cursor);
			if (endQuotationIndex != -1) {
				fields[index] = row.substring(1 + this.cursor, endQuotationIndex);
				this.cursor = 1 + endQuotationIndex;
			} else {
				this.parsing = false;
			}
		} else {
			this.parsing = false;
		}
	}

	public final void applyReplacements(int index, HashMap<String, String> replacements) {
		if (fields[index] != null) {
			if (!replacements.isEmpty()) {
				if (fields[index].contains("CUSTOM_")) {
					for (Map.Entry<String, String> entry : replacements.entrySet()) {
						fields[index] = fields[index].replace(entry.getKey(), entry.getValue());
					}

					while (fields[index].contains("||")) {
						fields[index] = fields[index].replace("||", "|");
					}

					if (!fields[index].isEmpty() && fields[index].charAt(0) == '|') {
						if (fields[index].length() > 1) {
							fields[index] = fields[index].substring('\u0001');
						} else {
							fields[index] = null;
						}
					}
				}
			}
		}
	}
}
