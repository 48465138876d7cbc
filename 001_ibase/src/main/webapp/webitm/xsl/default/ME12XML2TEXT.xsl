<?xml version="1.0" encoding="UTF-8"?>
<!-- A form's localized metadata as the text the offline (mobile) client keeps (RIADataSyncServlet,
     GET_CACHE_OBJECTS_DETAILS): the metadata document as it is. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:template match="@*|node()">
		<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
	</xsl:template>
</xsl:stylesheet>
