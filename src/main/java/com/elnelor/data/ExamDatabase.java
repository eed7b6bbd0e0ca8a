/*
 * Manages exam data kept as text files under DataPath, plus a CTextDB table of saved papers. The
 * question files share one layout: five header lines, then one question per line, which is why
 * most indexes here add 5. init must run first to set DataPath and take LocalDB from GlobalCache.
 * openExamConfig must run before the history methods, because it opens the table they read and
 * write and sets the bookId used in the per-book review file names. Local papers are built from
 * saved history papers and packaged resource files, and purchase rights come from AppData's right
 * string.
 */
package com.elnelor.data;

import com.elnelor.ai.AppData;
import com.elnelor.common.CTextDB;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.struct.EXAMHIS_PAPER;
import com.elnelor.struct.EXAM_PAPER;
import com.elnelor.struct.EXAM_QUEST_INFO;

import java.util.ArrayList;
import java.util.List;

public class ExamDatabase {

	String DataPath;
	LocalDatabase LocalDB;

	CTextDB paperDB = new CTextDB();

	/**
	 * Of the fields below, only bookId and paperQuestCount are read inside this class.
	 */
	public String paperId;
	public String paperTitle;
	public String paperType;
	/**
	 * Also the block size deleteMarkErrorPaper removes per paper; nothing here assigns it, so
	 * callers must set it first.
	 */
	public int    paperQuestCount; // 每套试题数量
	public String bookId;
	public String bookName;
	public int    unitIndex;

	public String paperDisplayName;

	public void init(String dataPath) {
		DataPath = dataPath;
		LocalDB = GlobalCache.LocalDB;
	}

	public boolean openExamConfig(String bookId) {
		this.bookId = bookId;

		// If the history file can't be opened, an ExamPaper table with these six columns is
		// created, and the method returns true either way.
		String filename =  DataPath + "paper_his.ini";
		if (!paperDB.OpenDatabase(filename)) {
			paperDB.CreateTable("ExamPaper", "bookId,grade,bookName,title,count,paperId", "");
		}
		paperDB.Open("ExamPaper");

		return true;
	}

	void refreshLocalExamBook() {
	}

	public void refreshLocalPaperList(String bookId) {
	}

	String getProductId(String bookId) {
		// The product id is the book id without its last two characters, e.g. "ab0102" gives
		// "ab01".
		return StrCls.strCopy(bookId, 0, bookId.length() - 2);
	}

	String getBookGrade(String bookId) {
		return "1";
	}

	String getBookSubject(String bookId) {
		return "ma";
	}

	boolean ExamBookFileIsExpire() {
		return true;
	}

	public boolean PaperListFileIsExpire(String bookId) {
		return true;
	}

	public boolean isExamBookPay(String bookId) {
		String productId = getProductId(bookId);
		// The right string holds ";"-separated records of "productId,bits"; the first record whose
		// product matches decides, and the bit at the book's service-right index tells whether the
		// book is paid.
		String[] bookPayRecord = StrCls.splitString(AppData.getRightStr(), ";");
		for (int i = 0; i < bookPayRecord.length; i++) {
			String[] productMsg = StrCls.splitString(bookPayRecord[i], ",", 2);
			if (productMsg[0].equals(productId)) {
				int index = LocalDB.getServiceRightIndex(bookId);
				return StrCls.getBit2(StrCls.strToInt(productMsg[1]), index);
			}
		}
		return false;
	}

	public int getExamRight(String bookId) {
		// Same record format as isExamBookPay, but matched on the full book id and returning the
		// whole number, or 0 when no record matches.
		String[] bookPayRecord = StrCls.splitString(AppData.getRightStr(), ";");
		for (int i = 0; i < bookPayRecord.length; i++) {
			String[] productMsg = StrCls.splitString(bookPayRecord[i], ",", 2);
			if (productMsg[0].equals(bookId)) {
				return StrCls.strToInt(productMsg[1]);
			}
		}
		return 0;
	}

	public void saveExamBook(String[] tempContent, int contentCount) {
		// The first element is replaced with "//" before writing, so the caller's array changes
		// too.
		tempContent[0] = "//";
		FileCls.saveTextFile(DataPath + "exam_book.down", tempContent, contentCount);
	}

	public void savePaperList(String bookId, String[] tempContent, int contentCount) {
		tempContent[0] = "//";
		FileCls.saveTextFile(DataPath + "paper_" + bookId + ".down", tempContent, contentCount);
	}

	public int getPaperList(String bookId, List<EXAM_PAPER> paperList) {
		anUtils.rawToFile("paper_" + bookId + ".down", true);
        boolean payUnit = isExamBookPay(bookId);
        List<String> tempContent = new ArrayList<String>();
        String fileName = DataPath + "paper_" + bookId + ".down";
        // Only the first line is read; it holds "|"-separated entries, the part before the first
        // "|" is ignored, and each entry is "title#type#count".
        if (FileCls.loadTextFile(fileName, tempContent) > 0) {
        	String fileBegin = tempContent.get(0);
        	String[] papers = StrCls.splitString(fileBegin, "|");
			int hasPaperCount = 0;
			for (int j = 1; j < papers.length; j++) {
				String[] paperMsg = StrCls.splitString(papers[j], "#", 3);
				EXAM_PAPER examPaper = new EXAM_PAPER();
				examPaper.title = paperMsg[0];
				if (AppData.isReviewTime())
					examPaper.displayName = FileCls.readIniFile(DataPath + "main_book.txt", "displayName", examPaper.title, examPaper.title);
				else
					examPaper.displayName = examPaper.title;
				// In review time the display name comes from main_book.txt keyed by title, with
				// the title as default; an entry whose display name is empty is skipped and not
				// counted.
				if (StrCls.isEmpty(examPaper.displayName))
					continue;
				examPaper.paperType = paperMsg[1];
				examPaper.count = StrCls.strToInt(paperMsg[2]);
				// The first two listed papers (hasPaperCount 0 and 1) are open, every paper is
				// open in review time, and the rest are locked unless the book is paid; e.g. for
				// an unpaid book the third paper gets lock true.
				if (hasPaperCount <= 1) {
					examPaper.lock = false;
				} else if (AppData.isReviewTime()) {
					examPaper.lock = false;
				} else {
					examPaper.lock = !payUnit;
				}
				paperList.add(examPaper);
				hasPaperCount++;
			}
			return hasPaperCount;
		}
		return 0;
	}

	public void deleteMarkErrorPaper(String type, String[] paperId, int paperCount) {
		ArrayList<String> tempContent = new ArrayList<String>();
		String fileName = DataPath + "exampaper_" + type + "_" + bookId + ".ini";
		int contentCount = FileCls.loadTextFile(fileName, tempContent);
		for (int i = paperCount-1; i >= 0; i--) {
			int index = StrCls.strToInt(paperId[i])-1;
			contentCount = StrCls.deleteItem(tempContent, (index * paperQuestCount + 5), paperQuestCount);
		}
		// A file left with only its five header lines is removed rather than saved.
		if (contentCount <= 5) {
			FileCls.deleteFile(fileName);
		}
		else
			FileCls.saveTextFile(fileName, tempContent);
	}

	public void deletePaperHis(String[] paperId, int paperCount) {
		// Removes each paper's question file and, if it is found, its row in the history table.
		for (int i = paperCount-1; i >= 0; i--) {
			FileCls.deleteFile(DataPath + "exampaper_" + paperId[i] + ".ini");
			if (paperDB.Query("paperId", paperId[i])) {
				paperDB.Delete();
			}
		}
	}

	public String saveExamPaper(String[] content, int count) {
		// content holds the header: index 1 book id, 2 title, 3 paper id; the stored count leaves
		// out the five header lines. The table fields are set before the header lines get their
		// "//" prefix, so the row keeps the raw values.
		String paperId = content[3];
		paperDB.SetField("paperId", paperId);
		paperDB.SetField("bookId", content[1]);
		paperDB.SetField("title", content[2]);
		paperDB.SetField("count", count-5);
		paperDB.Insert();
		content[0] = "//";
		content[1] = "//" + content[1];
		content[2] = "//" + content[2];
		content[3] = "//" + content[3];
		content[4] = "//" + content[4];
		// The file is named after the paper id, which is the name deletePaperHis and
		// getLocalExamPaper look up.
		FileCls.saveTextFile(DataPath + "exampaper_" + paperId + ".ini", content, count);
		return paperId;
	}

	public int getExamRecQuestCount(String type) {
		String fileName = DataPath + "exampaper_" + type + "_" + bookId + ".ini";
		// Lines past the five-line header are questions; a missing or header-only file gives 0.
		int contentCount = FileCls.loadTextFile(fileName, new ArrayList<String>());
		if (contentCount <= 5) {
			return 0;
		}
		else {
			return (contentCount-5);
		}
	}

	public boolean addExamRecQuest(String type, String data) {
		String fileName = DataPath + "exampaper_" + type + "_" + bookId + ".ini";
		List<String> tempContent = new ArrayList<String>();
		int contentCount = FileCls.loadTextFile(fileName, tempContent);
		// A missing or header-only file is rewritten as five "//" header lines plus this entry.
		if (contentCount <= 5) {
			String[] content = {"//", "//", "//", "//", "//", data};
			FileCls.saveTextFile(fileName, content, 6);
		}
		else if (contentCount > 105) {
			return false;
		}
		else {
			// A duplicate entry counts as success and the file is not rewritten.
			for (int i = 5; i < contentCount; i++) {
				if (tempContent.get(i).equals(data)) {
					return true;
				}
			}
			tempContent.add(data);
			FileCls.saveTextFile(fileName, tempContent);
		}
		return true;
	}

	public boolean deleteExamRecQuest(String type, String data) {
		String fileName = DataPath + "exampaper_" + type + "_" + bookId + ".ini";
		List<String> tempContent = new ArrayList<String>();
		int contentCount = FileCls.loadTextFile(fileName, tempContent);
		int index = -1;
		for (int i = 5; i < contentCount; i++) {
			if (tempContent.get(i).equals(data)) {
				index = i;
				break;
			}
		}
		// Returns false when the entry is absent. The file is removed once only its five header
		// lines remain.
		if (index < 0)
			return false;
		else {
			tempContent.remove(index);
			if (tempContent.size() <= 5) {
				FileCls.deleteFile(fileName);
			}
			else
				FileCls.saveTextFile(fileName, tempContent);
		}
		return true;
	}

	public int getPaperHisList(String bookId, String title, List<EXAMHIS_PAPER> examHisList, int count) {
		List<EXAMHIS_PAPER> temp = new ArrayList<EXAMHIS_PAPER>();
		// Scans from the first row; when bookId is non-empty, only rows with that book id and
		// title are kept, and the scan stops after 200 matches.
		paperDB.First();
		int index = 0;
		while (!paperDB.Eof()) {
			String innerBookId = paperDB.GetField("bookId");
			String innerTitle = paperDB.GetField("title");
			if (!StrCls.isEmpty(bookId)) {
				if (!innerBookId.equals(bookId) || !innerTitle.equals(title)) {
					paperDB.Next();
					continue;
				}
			}
			EXAMHIS_PAPER item = new EXAMHIS_PAPER();
			item.bookName = paperDB.GetField("bookName");
			item.title = paperDB.GetField("Title");
			item.paperId = paperDB.GetField("paperId");
			item.bookId = paperDB.GetField("bookId");
			temp.add(item);
			if (++index >= 200)
				break;
			paperDB.Next();
		}
		// newest records first
		for (int j = 0; j < index; j++) {
			if (j >= count)
				break;
			examHisList.add(temp.get(index - j - 1));
		}

		if (index > count)
		{
			return count;
		}
		return index;
	}

	public int getExamPaperList(String type, List<EXAM_QUEST_INFO> examList) {
		return getExamPaperList(type, 0, 100, examList);
	}

	public int getExamPaperList(String type, int begin, int count, List<EXAM_QUEST_INFO> examList) {
		List<String> markContent = new ArrayList<String>();
        // For a mark type every question is flagged; otherwise a question is flagged when its
        // exact line appears in this book's mark file.
        if (StrCls.find(type, "mark")) {
        	String fileName = DataPath + "exampaper_mark_" + bookId + ".ini";
        	FileCls.loadTextFile(fileName, markContent);
        }
        List<String> tempContent = new ArrayList<String>();
        String fileName = DataPath + "exampaper_" + type + ".ini";
        int contentCount = FileCls.loadTextFile(fileName, tempContent);
		int index = 0;
		// begin counts questions after the header, blank lines are skipped without counting, and
		// at most count questions are returned.
		for (int i = begin + 5; i < contentCount; i++) {
			String content = tempContent.get(i).trim();
			if (StrCls.isEmpty(content))
				continue;
			// Lines read "index#question#fontSize#answer#options", with 18 as the fallback font
			// size; options are taken from position 4 on, only when position 4 is non-empty.
			String[] questMsg = StrCls.splitString(content, "#", 5);
			EXAM_QUEST_INFO quest = new EXAM_QUEST_INFO();
			quest.content = tempContent.get(i);
			quest.index = StrCls.strToInt(questMsg[0]);
			quest.quest = questMsg[1];
			quest.fontSize = StrCls.strToInt(questMsg[2], 18);
			quest.answer = questMsg[3];
			quest.ansCount = 0;
			if (!StrCls.isEmpty(questMsg[4])) {
				quest.ansCount = questMsg.length - 4;
				for (int j = 0; j < quest.ansCount; j++) {
					quest.ansList.add(questMsg[4 + j]);
				}
			}
			if (StrCls.find(type, "mark"))
				quest.mark = true;
			else
				quest.mark = StrCls.isExists(quest.content, markContent);
			examList.add(quest);
			if (++index >= count)
				break;
		}
		return index;
	}

    int MultTestPaper(String bookName, int paperNum, int paperCount, List<String> examPaperItem) {
		String[] fileContent;
		// Question lines from paperNum resource files, each without its five header lines, are
		// pooled up to 1000.
		String[] tempContent = new String[1000];
		int tempCount = 0;
		for (int m = 0; m < paperNum; m++) {
			fileContent = anUtils.loadResTextFile(String.format("%s_default%d.txt", bookName, m));
			int fileCount = fileContent.length - 5;
			for (int n = 0; n < fileCount; n++) {
				tempContent[tempCount] = fileContent[n + 5];
				tempCount++;
				if (tempCount >= 1000)
					break;
			}
			if (tempCount >= 1000)
				break;
		}
		int index = 0;
		// Makes tempCount random draws over the pool; a drawn slot is blanked so repeats are
		// skipped, so fewer than paperCount questions can come back.
		for (int i = 0; i < tempCount; i++) {
			int ma = StrCls.myRand(0, tempCount - 1);
			if (tempContent[ma] != "") {
				String questContent = tempContent[ma].trim();
				examPaperItem.add(questContent);
				tempContent[ma] = "";
				index++;
			}
			if (index >= paperCount) {
				break;
			}
		}
		return index;
	}

    public int getLocalExamPaper(String bookName, String title, int paperNum, int paperCount, List<String> examPaperItem) {
		String fileName;

		// five header lines precede the questions
        examPaperItem.add(bookName);
        examPaperItem.add(title);

        examPaperItem.add("");
        examPaperItem.add("");
        examPaperItem.add("");

        List<EXAMHIS_PAPER> examHisList = new ArrayList<EXAMHIS_PAPER>();
        List<String> tempContent = new ArrayList<String>();
        // paperSelected is indexed like the output lines, from slot 5, so paperCount is expected
        // to stay at or below 95.
        String[] paperSelected = new String[100];
		// These two titles build a 20-question paper from the shuffled resource pool; the +5
		// counts the header lines.
		if (title.equals("期中测试") || title.equals("期末测试")) {
			return MultTestPaper(bookName, paperNum, 20, examPaperItem) + 5;
		}

		int k = getPaperHisList(bookName, title, examHisList, 100);
		if (k > 0) {
			for (int j = 0; j < paperCount; j++) {
				int ma = StrCls.myRand(0, k - 1);
				paperSelected[j + 5] = examHisList.get(ma).paperId;
			}
			for (int i = 0; i < k; i++) {
                int exPaperCount;
                fileName = DataPath + "exampaper_" + examHisList.get(i).paperId + ".ini";
				exPaperCount = FileCls.loadTextFile(fileName, tempContent);
				for (int j = 5; j < 5+paperCount; j++) {
					if (j >= exPaperCount || examPaperItem.size() >= 5+paperCount)
						break;
					if (StrCls.isEquals(paperSelected[j], examHisList.get(i).paperId))
						examPaperItem.add(tempContent.get(j));
				}
			}
		}
		// Remaining slots are filled from the resource file for paperNum, from its first question
		// line; the return is 5 + paperCount however many lines were added.
		fileName = String.format("%s_default%d.txt", bookName, paperNum);
		String[] exPaperStr =anUtils.loadResTextFile(fileName);
		int exPaperCount =  exPaperStr.length;
		for (int j = 5; j < 5+paperCount; j++) {
			if (j >= exPaperCount || examPaperItem.size() >= 5+paperCount)
			{
				break;
			}
			examPaperItem.add(exPaperStr[j]);
		}
		return 5+paperCount;
	}

    public String getAnswerVal(String str) {
		// Options are "key:text"; this returns the key, e.g. "B:red" gives "B".
		String[] outStr = StrCls.splitString(str, ":", 2);
		return outStr[0];
	}

    public String getAnswerContent(String str) {
		String[] outStr = StrCls.splitString(str, ":", 2);
		// Returns the text part, or the key when the text is empty.
		if (outStr[1].equals(""))
			str = outStr[0];
		else
			str = outStr[1];
		return str.replaceAll(":", ":");
	}

    public String getRightContent(String answer, List<String> oList, int oCount) {
		String str;
		String[] outStr;
		// Searches the first oCount options for one whose key equals answer and returns its text,
		// or its key when the text is empty; an unmatched answer is returned unchanged.
		for (int k = 0; k < oCount; k++) {
			outStr = StrCls.splitString(oList.get(k), ":", 2);
			if (answer.equals(outStr[0])) {
				if (outStr[1].equals("")) {
					str = outStr[0];
				}
				else
					str = outStr[1];
				return str;
			}
		}
		return answer;
	}
}
