-- Builds the stage database asset src/main/assets/dr/TCDB.db (R.string.dbname "dr/TCDB.db"):
--   rm -f src/main/assets/dr/TCDB.db && sqlite3 src/main/assets/dr/TCDB.db < src/main/assets/dr/stages.sql
-- STAGE: 9 rows of 28 cells, top row first (RenderStage). a brick, g empty, p ladder, h spike,
-- o apple, s/t/u/v bugs. The raccoon starts at the bottom right, outside the grid.
-- BLOBIMG: a 70x45 PNG thumbnail (as RenderStage.getStageImageData makes); it must decode to a
-- Bitmap, because AppData.updateRowDB2 re-encodes rs.BLOBIMG when a record is saved.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE STAGES (NUM INTEGER PRIMARY KEY, TITLE TEXT, STAGE TEXT, BLOBIMG BLOB, TS INTEGER, BS INTEGER,
	CU INTEGER, STGNO INTEGER, TYPE INTEGER, CREATED TEXT, TEST INTEGER, OWNER TEXT);
INSERT INTO STAGES VALUES (1, 'Walk to the apple',
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggogggggggg',
	X'89504E470D0A1A0A0000000D49484452000000460000002D08020000009C7F8A4A0000009449444154785EEDCFC10902411005D189C484CCCF200CC7204C432F8B885B207B10AAA5E09D66FAF06B5DCEA7E9AEB7C7BBB5BF1887933E5EA7C0F125C9E0F89264707C493238BE24191C5F920C8E2F4906C7972483E34B92C1F125C9E0F89264707C493238BE24191C5F920C8E2F4906C7972483E34B92C1F125C9E07845D27DAD97FDEF5125FD46495F6C49A39534C1FF273D010BC44F28E329D9410000000049454E44AE426082',
	0, 0, 0, 1, 1, '2012-08-01 12:00:00 +0900', 1, 'DaringRaccoon');
INSERT INTO STAGES VALUES (2, 'Climb the ladder',
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggogggggggggggggggg' ||
	'aaaaaaaaaaaaaaaaaaapgggggggg' ||
	'gggggggggggggggggggpgggggggg' ||
	'gggggggggggggggggggpgggggggg',
	X'89504E470D0A1A0A0000000D49484452000000460000002D08020000009C7F8A4A000000AF49444154785EEDD6D10983301485E13B4917EA7E0ED171FAD20D5CC3162C469203816AE8B9F2C3F7140D9CFF458CE97ECBEEF15CF6A27D231D9D549D6621C79364468E27C98C1C4F9219399E2433723C4966E47892CCC8F1249991E3493223C79364468E27C98C1C4F52CF1CB1699F9E4E8E27A987A4A3E4F86FD27F2DAFF8681777ADD7AB4392C620A958AF5787277F1E7E435221C793340649851C9F3B4922690C923A2CFE1E0E222983EB27BD011CE344F79E79C1430000000049454E44AE426082',
	0, 0, 0, 2, 1, '2012-08-01 12:00:00 +0900', 1, 'DaringRaccoon');
INSERT INTO STAGES VALUES (3, 'Jump the spike',
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggggggggggggggggggg' ||
	'gggggggggggogsggggggghgggggg',
	X'89504E470D0A1A0A0000000D49484452000000460000002D08020000009C7F8A4A0000009C49444154785EEDCFB109C3401005D1ADC40DA93F15A1725C84DAB04081B17D037270C15F31C78B8E0DFED4BA3CBADB9EAF4F355EB4C3493FBF5DE07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E07893C2E0F8C9497BD55B6D5FC66354E71BFFFF67D21593C0B4A4D64CEAE0FE4907151B16FC8FE3EBAC0000000049454E44AE426082',
	0, 0, 0, 3, 1, '2012-08-01 12:00:00 +0900', 1, 'DaringRaccoon');
