<?xml version="1.0" encoding="UTF-8"?>
<!-- Page 1 of wizard h7_wiz for users of the Galaxy interface: the page of WIZARD, which ITMWizardBean reads before the user's interface is known. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="../h7_wiz1_wiz_en_US_A.xsl"/>
</xsl:stylesheet>
